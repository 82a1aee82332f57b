/*
 * Runs the in-game screen. load() is called repeatedly and does one setup step per call, either
 * starting a new game or restoring a saved slot. After that, state decides whether key, pointer,
 * update and paint calls go to the game flow, the menu, the shop or the loading screen. startStage
 * switches to the loading screen, and update then runs its steps over successive frames before
 * returning to state 0. Static stageNo, state, mission, registry and frame are shared with other
 * classes, and the screen also keeps the sparkle list, the mana timer and map-based music choice.
 */
package game;

import abcd.GameCanvas;
import elements.EffectList;
import elements.Element;
import elements.GameState;
import elements.HudPanel;
import elements.ItemTable;
import elements.Task;
import elements.SceneLoader2;
import elements.Sparkle;
import elements.TaskLogPanel;
import rms.RecordStore2;
import tools.Draw;
import tools.SoundPlayer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ui.Screen;

public final class GameScreen extends Screen
{	
	/**
	 * Index into tools.GameScreen.tips of the hint shown while loading, picked at random by
	 * startStage.
	 */
	private int tipIndex=0;
	/**
	 * The chosen hint wrapped to the screen width; null until the first startStage.
	 */
	private Vector lines=null;
    public int rageCount=0;
    /**
     * Set at loading frame 2 by changesMusicGroup and read once the new flow finishes loading, to
     * decide whether the music restarts.
     */
    public boolean musicGroupChanged = false;
	// 按背景音乐分组的地图编号
	private int[][] groupTable= new int[][]{
			{0, 1, 3, 4, 5, 6, 7},
			{2,13,14,20},
			{16,17,18,19},
			{10, 12, 15, 21},
			{8, 9, 11}
	};
	/**
	 * Baseline for the one-second mana timer in tickMana; set by startStage and again after each
	 * mana step.
	 */
	public long startTime = 0L;
	/**
	 * Refreshed on key release, but only while GameFlow.pendingAction is 0.
	 */
	public long lastTick = 0L;
	public long now = 0L;
	public long elapsed = 0L;
	public tools.GameScreen assets = null;
	public byte[][] mapTiles = null;
	public EffectList effects = new EffectList();
	public Sparkle current = null;
	public Element[] slots = new Element[30];
	/**
	 * 0 rebuilds the game flow during loading, 1 only reloads its map; set by startStage.
	 */
	public static int stageNo = 0;
	public static int state = 0;
	public static SceneLoader2 mission = null;
	public static ItemTable registry = null;
	public GameFlow subScreen = null;
	public MenuScreen menuScreen = null;
	public ShopScreen shop = null;
	public HudPanel hudPanel = null;
	/**
	 * Counts update calls. startStage and loadMission reset it, the loading steps and progress bar
	 * read it, and it wraps to 0 past 100000.
	 */
	public static int frame = 0;

	public GameScreen(GameCanvas gameCanvas)
	{
        owner = gameCanvas;
	}

    /**
     * Each call runs the step for the current mode, then advances mode and returns false, so the
     * caller keeps calling until mode 15 or 16 returns true; modes without a case only advance.
     * Mode 0 creates menuScreen and mode 5 creates the mission and GameFlow, and mode 10 writes
     * into both.
     */
    public final boolean load() {
		switch (mode) {
			case 0:
				GameState.initNewGame();

				initLayout();



				for(int i=0;i< TaskLogPanel.taskStates.length;i++) {
					TaskLogPanel.taskStates[i] = 0;
				}

				// When this flag is false a new game is set up here; when it is true the save is
				// restored in mode 10 instead. A set paused flag starts on map 11 entry 0 and
				// clears itself, otherwise the game starts on map 0 entry 3.
				if(!abcd.GameState.vibrateEnabled){
					if (abcd.GameState.paused) {
					abcd.GameState.mapId = 11;
					abcd.GameState.entryPoint = 0;
					abcd.GameState.paused = false;
				} else {
					abcd.GameState.mapId = 0;
					abcd.GameState.entryPoint = 3;
				}
				abcd.GameState.previousMapId = 0;

					// Only the summaries of record slots 0 and 1 are read, so the menu can show
					// each slot's index, offset and equipment row.
					RecordStore2 recordStore = new RecordStore2();
					recordStore.open(0);
					int[][] data = recordStore.readTable();
					if (data != null) {
						menuScreen.slotIndex[0] = data[4][5];
						menuScreen.slotOffset[0] = data[0][3];
						menuScreen.equipSlots[0] = data[2];
					}
					recordStore.slot = 1;
					data = recordStore.readTable();
					if (data != null) {
						menuScreen.slotIndex[1] = data[4][5];
						menuScreen.slotOffset[1] = data[0][3];
						menuScreen.equipSlots[1] = data[2];
					}
					recordStore.close();
					// Starting kit: items 10 and 25 are equipped and added to the inventory with
					// ten of item 67, then derived stats are recomputed.
					GameState.equippedItems[0] = 10;
					GameState.equippedItems[1] = 25;
					GameState.equippedItems[3] = 3;
					menuScreen.inventory.addItem(10,1);
					menuScreen.inventory.addItem(25,1);
					menuScreen.inventory.addItem(67,10);
					GameState.recalculateAfterLoad();
				}
				break;
			case 5:
				loadMission();
				// Any earlier flow is reset before a fresh one is built on the newly loaded
				// mission.
				if (subScreen != null) {
					subScreen.reset();
				}
				subScreen = null;
				subScreen = new GameFlow(this, owner);
				break;
			case 10:
				if (abcd.GameState.vibrateEnabled) {
					RecordStore2 recordStore = new RecordStore2();
					recordStore.open(abcd.GameState.selectedSlot);
					int[] dataArray = recordStore.readValues();
					// The map id read from the save fills both layoutMode and layoutColumn, so
					// changesMusicGroup later sees them as the same map.
					abcd.GameState.previousMapId = abcd.GameState.mapId = dataArray[0];
					subScreen.savedState[0] = dataArray[1];
					subScreen.savedState[1] = dataArray[2];
					subScreen.savedState[2] = dataArray[3];
					subScreen.savedState[3] = dataArray[4];
					subScreen.savedState[4] = dataArray[5];
					subScreen.savedState[5] = dataArray[6];
					subScreen.savedState[6] = dataArray[7];
					menuScreen.inventory.items = recordStore.readItems();
					menuScreen.inventory.rebuildIndex();
					// The table's fields are spread over rows, e.g. gold is row 0 column 0 and
					// current mana row 4 column 1; row 0 column 3 and row 4 column 5 also fill the
					// slot summaries below.
					int[][] data = recordStore.readTable();

					GameState.bonusD = data[0][4];
					GameState.baseDefence = data[0][5];
					GameState.level = data[1][0];
					GameState.baseAttack = data[1][1];
					GameState.equippedItems[0] = data[1][2];
					GameState.equippedItems[1] = data[1][3];
					GameState.equippedItems[2] = data[1][4];
					GameState.equippedItems[3] = data[1][5];
					GameState.equippedItems[4] = data[3][3];
					GameState.equippedItems[5] = data[3][4];
					GameState.equippedItems[6] = data[3][5];
					GameState.upgradeCounts[0] = data[3][0];
					GameState.upgradeCounts[1] = data[3][1];
					GameState.upgradeCounts[2] = data[3][2];
					GameState.upgradeCounts[3] = data[4][2];
					GameState.gold = data[0][0];
					GameState.experience = data[0][1];
					GameState.bonusA = data[0][2];
					GameState.bonusB = data[4][0];
					GameState.currentHealth = data[0][3];
					GameState.currentMana = data[4][1];
					GameState.maxHealth = data[4][3];
					GameState.maxMana = data[4][4];
					// Thresholds are indexed from level 1, so level 3 reads levelThresholds[2];
					// level must be at least 1.
					GameState.nextLevelExp = GameState.levelThresholds[GameState.level - 1];
					GameState.recalculateAttributes();
					data = recordStore.readTasks();
					// Saved task statuses are matched in order to mission scenes keyed "1", "2"
					// and so on, so entry i goes to scene i + 1.
					for (int i = 0; i < data[0].length; i++) {
						Task task = (Task) mission.scenes.get(Integer.toString(i + 1));
						task.status = data[0][i];
					}
					TaskLogPanel.taskStates = data[1];
					// After the chosen slot, the same store is pointed at slots 0 and 1 to refresh
					// the menu's summaries of both.
					recordStore.slot = 0;
					data = recordStore.readTable();
					if (data != null) {
						menuScreen.slotIndex[0] = data[4][5];
						menuScreen.slotOffset[0] = data[0][3];
						menuScreen.equipSlots[0] = data[2];
					}
					recordStore.slot = 1;
					data = recordStore.readTable();
					if (data != null) {
						menuScreen.slotIndex[1] = data[4][5];
						menuScreen.slotOffset[1] = data[0][3];
						menuScreen.equipSlots[1] = data[2];
					}
					recordStore.close();
				}
				break;
			case 13:
				if (abcd.GameState.vibrateEnabled) {
					// Only a restored save starts music at this step.
					playBgm();
				}
				break;
			case 15:
				// Falls through to case 16, so this step returns true as soon as the flow has
				// loaded.
				subScreen.load();
			case 16:
				return true;
		}
		mode++;
		return false;
	}

	private static void loadMission() {
		try {
			mission= new SceneLoader2();
			mission.loadScene("/script/mission.bin");
		} catch (Exception e) {
			e.printStackTrace();
		}
		frame = 0;
		state = 0;
	}

	@Override
	public final void onKeyPressed(int keyCode) {
		// State 1, the loading screen, ignores keys.
		if (state == 0) {
			subScreen.onKeyPressed(keyCode);
		} else if (state == 2) {
			menuScreen.handleKey(keyCode);
		} else if (state == 3){
			shop.onKeyPressed(keyCode);
		}
	}

	@Override
	public final void onKeyReleased(int keyCode) {
		if (state == 0) {
			subScreen.onKeyReleased(keyCode);
			if (GameFlow.pendingAction == 0) {
				lastTick = tools.GameScreen.currentMillis();
			}
		}
	}

	@Override
	public final void onPointer(int x, int y) {
		if(Draw.inRect(x,y,0, tools.Screen.height -25,44, tools.Screen.height)){//左软键
			if(state ==0){
				onKeyPressed(-6);
			} else if(state ==2){
				onKeyPressed(-6);
			} else if(state ==3){
				onKeyPressed(-6);
			}
		} else if(Draw.inRect(x,y, tools.Screen.width -44, tools.Screen.height -25, tools.Screen.width, tools.Screen.height)){
			if(state ==0 || state ==2 || state ==3){
				onKeyPressed(-7);
			}
		}

	}

	/**
	 * state selects what is drawn: 0 the game flow, 1 the loading screen, 2 the menu, 3 the shop.
	 */
	public final void paint(Graphics g) {
		if (state == 0) {
			subScreen.paint(g);
		} else if (state == 2) {
			menuScreen.paint(g);
		} else if (state == 3) {
			if(shop!=null){
				shop.paint(g);
			}
		} else if (state == 1) {
			g.setColor(0);
			g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
			g.drawImage(tools.GameScreen.loadWordImage, 2, tools.Screen.height -107, Graphics.TOP|Graphics.LEFT);
			// Draws the strip image raised 10 pixels into a 10-pixel clip as the empty bar; five
			// copies at 68-pixel steps span 340 pixels.
			for (int j = 0; j < 5; j++) {
				g.setClip(0, tools.Screen.height -95, tools.Screen.width, 10);
				g.drawImage(tools.GameScreen.loadingImage, j * 68, tools.Screen.height -95-10, Graphics.TOP|Graphics.LEFT);
			}
			for (int j = 0; j < 5; j++) {
				// The filled bar is clipped to width/10 per frame, so on a 240-pixel screen it
				// grows 24 pixels a frame and spans the screen by frame 10.
				g.setClip(0, tools.Screen.height -95, tools.Screen.width /10*frame, 10);
				g.drawImage(tools.GameScreen.loadingImage, j * 68, tools.Screen.height -95, Graphics.TOP|Graphics.LEFT);
			}
			g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
			if(lines!=null) {
				g.setColor(0xffffff);
				g.setFont(Draw.font);

				// 逐行绘制文字
				for (int i = 0; i < lines.size(); i++) {
					String line =(String) lines.elementAt(i);
					// Text starts 12 pixels below the bar, one Draw.lineHeight per line.
					g.drawString(line, 5, tools.Screen.height -83 + i * Draw.lineHeight, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Prepares the loading screen and restarts frame at 0, so the loading steps in update run
	 * again from the start.
	 */
	public final void startStage(int stageNo) {
		frame = 0;
		tipIndex = Draw.randomInt(0, tools.GameScreen.tips.length - 1);
        lines=null;
		lines = new Vector<String>();
		// Wrap width leaves 5 pixels on each side, matching the x of 5 used when drawing.
		Draw.wrapText(lines,tools.GameScreen.tips[tipIndex], tools.Screen.width -5*2,0);

		state = 1;
		GameScreen.stageNo =stageNo;
		hudPanel.reset();
		GameCanvas.frameTicks =0;
		startTime = tools.GameScreen.currentMillis();
	}

	@Override
	public final void update() {
		if (state == 0) {
			subScreen.update();
			if (GameFlow.pendingAction ==0) {
				hudPanel.updateTimer();
			}
		} else if (state == 3) {
			if(shop!=null){
				shop.update();
			}
		} else if (state == 2) {
			menuScreen.tick();
		} else if (state == 1) {
			// Loading is spread over frames: frame 2 checks the music group and resets the old
			// flow, frame 3 builds a new GameFlow, and from frame 16 subScreen.load() is polled
			// each frame until it reports done.
			if (stageNo == 0) {
				if (frame == 2) {
					musicGroupChanged=changesMusicGroup(abcd.GameState.mapId, abcd.GameState.previousMapId);
					if (subScreen != null) {
						subScreen.reset();
					}
				} else if (frame == 3) {
					subScreen = null;
					subScreen = new GameFlow(this, owner);
				} else if (frame > 15) {
					if (subScreen.load()) {
						if (musicGroupChanged) {
							playBgm();
						}
						state = 0;
					}
				}
			} else if (stageNo == 1) {
				// Stage 1 keeps the current flow and only polls reloadMap after frame 15.
				if (frame > 15 && subScreen.reloadMap()) {
					state = 0;
				}
			}
		}
		if (++frame > 100000) {
			frame = 0;
		}
	}

	/**
	 * Finds the group holding mapId, then returns false if previousMapId is in that same group.
	 * For example, map 13 after map 2 stays in group 1 and gives false, while map 16 after map 2
	 * gives true.
	 */
	private boolean changesMusicGroup(int mapId, int previousMapId) {
		int groupIndex = -1;
		for (int i = 0; i < groupTable.length; i++) {
			for(int j = 0; j < groupTable[i].length; j++) {
				if (mapId == groupTable[i][j]) {
					groupIndex = i;
					break;
				}
			}
			if(groupIndex==i){
				break;
			}
		}
		for(int j = 0; j < groupTable[groupIndex].length; j++) {
			if (previousMapId == groupTable[groupIndex][j]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Does nothing while hasDashTag is set; otherwise closes any current player and opens a MIDI
	 * track chosen by map in the same groups as groupTable: 0, 1 and 3 to 7 get 1.mid, 2, 13, 14,
	 * 20 get 2.mid, 16 to 19 get 3.mid, 8, 9, 11 get 4.mid, and 10, 12, 15, 21 get boss.mid.
	 */
	private static void playBgm() {
		if (abcd.GameState.hasDashTag) {
			return;
		}
		if (abcd.GameState.soundManager != null) {
			abcd.GameState.soundManager.stop();
			abcd.GameState.soundManager.close();
			abcd.GameState.soundManager = null;
		}

		if (abcd.GameState.mapId > 1 && !(abcd.GameState.mapId >= 3 && abcd.GameState.mapId <= 7)) {
			if (abcd.GameState.mapId == 2 || abcd.GameState.mapId == 20 || abcd.GameState.mapId == 14 || abcd.GameState.mapId == 13) {
				abcd.GameState.soundManager = new SoundPlayer("/sound/2.mid", 0, -1);
			} else if (abcd.GameState.mapId >= 16 && abcd.GameState.mapId <= 19) {
				abcd.GameState.soundManager = new SoundPlayer("/sound/3.mid", 0, -1);
			} else if (abcd.GameState.mapId == 8 || abcd.GameState.mapId == 9 || abcd.GameState.mapId == 11) {
				abcd.GameState.soundManager = new SoundPlayer("/sound/4.mid", 0, -1);
			} else if (abcd.GameState.mapId == 10 || abcd.GameState.mapId == 12 || abcd.GameState.mapId == 15 || abcd.GameState.mapId == 21) {
				abcd.GameState.soundManager = new SoundPlayer("/sound/boss.mid", 0, -1);
			}
		} else {
			abcd.GameState.soundManager = new SoundPlayer("/sound/1.mid", 0, -1);
		}
		// The player is created even with sound off, but started only when soundEnabled is set.
		if (abcd.GameState.soundEnabled) {
			abcd.GameState.soundManager.play();
		}
	}


	@Override
	public final void reset() {
		if (subScreen != null) {
			subScreen.reset();
			subScreen = null;
		}
		if (menuScreen != null) {
			menuScreen.release();
			menuScreen = null;
		}
		if (abcd.GameState.soundManager != null) {
			abcd.GameState.soundManager.stop();
			abcd.GameState.soundManager.close();
			abcd.GameState.soundManager = null;
		}
		if (slots != null) {
			slots = null;
		}
		effects.clear();
		effects = null;
		System.gc();
		if (hudPanel != null) {
			hudPanel.release();
			hudPanel = null;
		}
		if(assets!=null){
			assets = null;
		}
		mapTiles = null;
	}

	private void initLayout() {
		initMap();
		registry = new ItemTable();
		menuScreen = new MenuScreen(owner, this);

		hudPanel = new HudPanel(owner, this);
        int hudY ;
		// HUD offset by screen width: 176 raises it 24 pixels, 208 lowers it 12, other widths sit
		// it flush with the bottom; height 208 with a 40-pixel image at width 176 gives 144.
		if (tools.Screen.width ==176) {
			hudY = (tools.Screen.height - hudPanel.images[0].getHeight())-24;
		} else if (tools.Screen.width ==208) {
		hudY = (tools.Screen.height - hudPanel.images[0].getHeight())+12;
		} else {
			hudY = (tools.Screen.height - hudPanel.images[0].getHeight());
		}
		abcd.GameState.threshold = hudY;

	}

	private final void initMap() {
		assets = new tools.GameScreen();
        // Variants 1 and 2 share lowerTiles; any other value leaves mapTiles as it was.
        switch (abcd.GameState.screenVariant) {
            case 0:
                mapTiles=assets.baseTiles;
                break;
			case 1:
			case 2:
                mapTiles=assets.lowerTiles;
				break;
			case 3:
                mapTiles=assets.upperTiles;
				break;
        }
	}

	/**
	 * Once a second mana drains while hudPanel.stopped is set, and regenerates by one while below the
	 * maximum otherwise; startTime is not reset once mana reaches 0.
	 */
	public final void tickMana() {
		// Since elapsed counts from startTime, a gap of 2.5 seconds still changes mana by only one
		// unit before startTime restarts from now.
		if(hudPanel.stopped){
			now = tools.GameScreen.currentMillis();
			elapsed = now - startTime;

			if((int)elapsed/1000>=1){
				if(--GameState.currentMana<=0){
					GameState.currentMana=0;
					return;
				}
				startTime = tools.GameScreen.currentMillis();
			}

		}else if(GameState.currentMana < GameState.maxMana){

			now = tools.GameScreen.currentMillis();
			elapsed = now - startTime;

			if((int)elapsed/1000>=1){
				GameState.restoreMana(1);
				startTime = tools.GameScreen.currentMillis();
			}
		}
	}

	/**
	 * Adds five sparkles just right of (x, y). With no pending action each gets its own random
	 * type from 1 to 8 and a last argument alternating 1 and 2; the negative actions share one
	 * random type across all five, with the last argument counting from 5 down to 1. Other
	 * pendingAction values add nothing.
	 */
	public final void spawnDrops(int x,int y) {
        final int action = GameFlow.pendingAction;
        if(action == 0) {
			for (int i = 0; i < 5; i++) {
				effects.add(new Sparkle(x + 2,y, Draw.randomInt(1, 8),1+(i%2)));
			}
        }else if(action == -1){
            int t=Draw.randomInt(1, 3);
            // A roll of 3 becomes 8, so action -1 never uses type 3.
            if(t==3){
                t=8;
			}
            for (int i = 0; i < 5; i++) {
                effects.add(new Sparkle(x + 2,y, t,5-i));
            }
        }else if(action == -2){
            int t=Draw.randomInt(4, 6);
			for (int i = 0; i < 5; i++) {
					effects.add(new Sparkle(x + 2,y, t,5-i));
            }
        }else if(action == -3){
            int t=Draw.randomInt(6, 8);
            for (int i = 0; i < 5; i++) {
                effects.add(new Sparkle(x + 2,y, t,5-i));

            }
        }else if(action == -4){
            int t=Draw.randomInt(2, 4);
            for (int i = 0; i < 5; i++) {
                effects.add(new Sparkle(x + 2,y, t,5-i));

            }
        }
    }

    public final void paintEffects(Graphics g) {
        // Walks the list through the shared current field and skips sparkles whose frameIndex is
        // 0.
        for (current = (Sparkle)effects.head; current != null; current = (Sparkle)current.next) {
            if (current.frameIndex != 0) {
                current.drawSparkle(g);
            }
        }
    }

    public final void updateEffects() {
        // The next node is taken before removal, so dropping a finished sparkle does not break the
        // walk; a sparkle that reaches frameIndex 0 during this advance is removed in the same
        // pass.
        current = (Sparkle)effects.head;
        while(current != null) {
            Sparkle node = current;
			if (current.frameIndex != 0) {
                current.advance(frame);
            }
            current = (Sparkle) current.next;
            if (node.frameIndex == 0)
            {
                effects.remove(node);
            }

        }
    }

    public final void clearEffects() {
        // Empties the list but keeps it, so effects can be added again afterwards.
        effects.clear();
        System.gc();
    }
}
