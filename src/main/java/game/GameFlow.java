/*
 * Runs one playable stage. load builds an off-screen tile buffer, then loads the map, scene and
 * hero for GameState.mapId and any boss images. The key handlers only record the held direction in
 * pendingAction and the hero's facing. update moves the hero by scrolling the map or moving the
 * sprite, reacts to trigger tiles, rebuilds a y-sorted list of nearby actors, and runs contact
 * damage, player projectiles and each boss's attack cycle. The static state field picks the input
 * mode and overlay, and savedState lets reloadMap or a later load put the hero back at a snapshot.
 */
package game;

import elements.Element;
import elements.Monster;
import elements.Sprite;
import elements.EffectList;
import elements.ExitMarker;
import elements.HudPanel;
import elements.ListNode;
import elements.SceneLoader;
import elements.TileMap;
import abcd.GameCanvas;
import abcd.GameState;
import dialog.DialogScript;
import tools.Draw;
import tools.GameScreen;
import tools.KeyState;
import tools.SpriteDraw;
import ui.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlow extends Screen {

	/**
	 * Rebuilt for each stage by loadLevel. Its triggerMap is the grid that every tile-collision
	 * test in this class reads, and map.scroll is the second way the hero moves besides moving the
	 * sprite.
	 */
	public TileMap map = null;
	public SceneLoader sceneData = null;
	private MessagePanel dialogController = null;
	/**
	 * Shared mode of this screen. The values handled here are 0 for free play, 1 for a
	 * DialogScript, 2 for the message panel, 5 for game over and 6 for pendingMenu. Values 3 and 4
	 * ignore keys and draw no overlay.
	 */
	public static int state = 0;
	/**
	 * Shown only in state 6. Keys 57, -6, -7 or -5 release it and return to state 0.
	 */
	public ExitMarker pendingMenu = null;
	/**
	 * The hero's x and y are screen coordinates. Wherever a world position is needed, the code
	 * adds TileMap.pixelOffsetX/Y plus viewTileX/Y times tileDrawSize.
	 */
	public Sprite hero = null;
	public SpriteSheet gongAnim = null;
	public SpriteSheet bisaAnim = null;
	/**
	 * Set by handleActorContact while the hero is striking a monster. When
	 * GameState.hasUnderscoreTag is set, paint swaps the hero for the gongAnim sheet. Every key
	 * release clears it.
	 */
	public boolean attackPending = false;
	public DialogScript dialog = null;
	/**
	 * Shared cursor. collectVisibleActors and the actor loop in update both overwrite it, and
	 * showDialog reads it as the dialog target. After a loop it holds the last actor visited, not
	 * any chosen one.
	 */
	public Monster selectedActor = null;
	/**
	 * Holds the static map layer painted by map.paintStatic. paint draws it four times so that the
	 * map's rolling scroll column and row line up on screen.
	 */
	private Image backBuffer = null;
	public boolean dialogOpen = false;
	/**
	 * Stage of the place-name banner: 0 opening, 1 holding, 2 closing and 3 finished, after which
	 * paint stops drawing it.
	 */
	public int fadeStage = 0;
	/**
	 * Frames since load. It starts at 2, so the banner starts moving once update raises it past 5,
	 * and paint draws the banner once it passes 6.
	 */
	public int tick = 0;
	/**
	 * Counts every update call across instances. The game-over animation advances only on even
	 * values.
	 */
	public static int frameCounter;
	/**
	 * Trigger-tile value from the most recent checkHeroCollision. update reads the ranges 2–9 as
	 * blocking, 11–50 as exits and 51–199 as NPC keys.
	 */
	public static int lastHit = 0;
	/**
	 * Snapshot of the view and hero in seven slots: view tile x and y, pixel offsets x and y, hero
	 * x and y, then hero frame. loadLevel restores it when GameState.vibrateEnabled is set, and
	 * reloadMap always restores it.
	 */
	public int[] savedState = new int[7];
	/**
	 * FloatingText numbers, updated in state 0 and drawn in screen coordinates after the camera
	 * translation is undone.
	 */
	public EffectList effects = new EffectList();
	public FloatingText currentEffect = null;
	/**
	 * Held direction as the negative code -1, -2, -3 or -4, or 0 when none is held. Key handlers
	 * set it, and the movement code, handleActorContact and resolveDamage all read it.
	 */
	public static int pendingAction = 0;
	/**
	 * Six message slots. State 2 steps messageIndex through them and wipes them all together.
	 */
	public String[] messages = new String[6];
	public int messageIndex = 0;
	public game.GameScreen engine = null;
	public int fadeTimer = 0;
	public int textOffset = 0;
	public Graphics graphics = null;
	public Image bgImage = null;
	public Image gongImage = null;
	public Image bisaImage = null;
	private Image bossBearImage = null;
	private Image bossImage = null;
	private Image heartImage = null;
	/**
	 * Counts frames in state 1. A key press there is ignored until it reaches 4, then resets it,
	 * which paces how fast dialog can be advanced.
	 */
	public int keyDelay = 0;
	/**
	 * Direction index: 0 is up, 1 down, 2 left, 3 right, as shown by the projectile speeds in
	 * onKeyPressed. The hero sheet has five frames per facing, so facing f starts at frame f*5.
	 */
	public int heroFacing = 0;
	/**
	 * The fire key 48 is ignored while this is 2 or less, and each accepted press sets it back to
	 * 0.
	 */
	public int actionCooldown = 0;
	/**
	 * Set when a heart-boss minion touches the hero. While set, every direction key acts as its
	 * opposite. update clears it after 50 frames.
	 */
	public boolean controlsMirrored = false;
	private int mirrorTimer = 0;
	int endCounter = 0;
	/**
	 * Shift that centres a map smaller than the play area. It is computed once in loadLevel and
	 * applied first in paint.
	 */
	int cameraOffsetX, cameraOffsetY;
	/**
	 * Rebuilt each frame by collectVisibleActors: nearby scene actors and player projectiles,
	 * sorted by y so that drawing in list order layers them correctly.
	 */
	public Vector visibleActors = new Vector();
	/**
	 * Linked list of live player projectiles. Off-screen ones are removed in collectVisibleActors,
	 * and spent ones in the projectile branch of update.
	 */
	public EffectList actorList = new EffectList();
	public Monster cursorActor = null;
	Image zidanImage = null;
	public int bulletTimer = 0;

	/**
	 * Boss bullets. The cannon boss uses a 5×5 grid whose column 0 is a homing shell and whose
	 * columns 1–4 are its four split fragments. The other bosses use one row of 8, 16 or 9 bullets
	 * from spawnBulletWave.
	 */
	Monster[][] bulletGrid = null;
	/**
	 * Step in the current boss's attack cycle. load sets the starting value per map, and each boss
	 * update advances it.
	 */
	public int bossPhase;
	/**
	 * Bear spin counter, driven by updateSpin from 1 up to 17 and then back to 0. The bull and
	 * heart bosses only set it, while the bear draw code in drawSprites reads it.
	 */
	public int hitTimer;
	public boolean flashing;
	/**
	 * The bear boss uses slot 0 as the hitbox of its spin. The heart boss keeps up to five hearts
	 * here.
	 */
	public Sprite[] minions;
	public int hitX;
	public int hitY;
	/**
	 * Two uses. While rageActive is false, resolveDamage counts mode-0 hits in it. While
	 * rageActive is true, update counts it down frame by frame.
	 */
	public int rageTimer;
	public boolean rageActive;


	/**
	 * Only stores the canvas and engine; all loading waits for load.
	 */
	public GameFlow(game.GameScreen engine, GameCanvas canvas) {
		this.owner = canvas;
		this.engine = engine;
	}

	/**
	 * Does its work only when mode is 0, then returns true. Any other mode is incremented and
	 * false is returned, so nothing is built on that call.
	 */
	public final boolean load() {

		switch (mode) {

			case 0:
				state = 0;	//状态为运行中
				dialogController = null;
				// Must exist before loadLevel runs, because loadLevel ends by calling
				// showSceneDialog on it.
				dialogController = new MessagePanel(engine, this);	//消息面板

				// 双缓冲区
				int bufW = tools.Screen.width + 48 + 24 - tools.Screen.width % TileMap.tileDrawSize;
				int bufH = GameState.threshold + 48 + 48 - GameState.threshold % TileMap.tileDrawSize;
				backBuffer = Image.createImage(bufW, bufH);

				graphics = backBuffer.getGraphics();
				graphics.setColor(0);
				graphics.setClip(0, 0, bufW, bufH);
				// Black fill, so any buffer area the map does not paint shows as black rather than
				// as leftover pixels.
				graphics.fillRect(0, 0, bufW, bufH);

				// Runs after graphics is set up, because it paints the map into this buffer.
				loadLevel(graphics);

				tick = 2;
				textOffset = 0;
				fadeStage = 0;
				// The background image is loaded only on 240-pixel-wide screens; otherwise it
				// stays null.
				bgImage = (tools.Screen.width == 240) ? Draw.loadImage("/game/111.png") : null;
				bisaAnim = new SpriteSheet("bisa");
				bisaImage = Draw.loadImage("/game/bisha.png");

				// gongAnim is built only under this flag. paint checks it for null before use.
				if (GameState.hasUnderscoreTag) {
					gongAnim = new SpriteSheet("gongji");
					gongImage = Draw.loadImage("/game/gong.png");
				}

				//Boss模式【初始化】
				if (GameState.mapId == 12) {

					// The bear map needs a single minion slot, which updateBearBoss fills with the
					// spin hitbox. Its cycle starts at phase 0, unlike the other bosses.
					minions = new Sprite[1];
					bossPhase = 0;
					hitTimer = 0;

					bossBearImage = Draw.loadImage("/game/boss_bear.png");
					bossImage = Draw.loadImage("/game/boss_boo.png");

				} else if (GameState.mapId == 15) {
					bossPhase = 1;
					hitTimer = 0;
					bossImage = Draw.loadImage("/game/boss_bull.png");
				}
				else if (GameState.mapId == 21) {

					hitTimer = 0;
					flashing = false;
					// Five heart slots. updateHeartBoss fills the first empty one each time it
					// chooses a heart instead of a bullet wave.
					minions = new Sprite[5];


					bossImage = Draw.loadImage("/game/boss_bull.png");
					heartImage = Draw.loadImage("/game/boss_heart.png");
					bossPhase = 1;
				}

				// Clears the mirrored controls, HUD modes and level-up flag, so none of them carry
				// over from the previous stage.
				controlsMirrored = false;
				mirrorTimer = 0;
				engine.hudPanel.resetMode();
				engine.hudPanel.resetPopup();
				elements.GameState.levelUpFlag = false;
				keyDelay = 0;
				return true;
			default:
				mode++;
				return false;
		}
	}

	public final void onKeyPressed(int key) {

		Monster newActor;

		switch (state) {
			case 0:

				switch (KeyState.normalizeKey(key)) {

					// These keys are taken and do nothing in play.
					case -7:
					case 51:
						break;

					// Snapshots the view and hero into savedState before switching the engine to
					// its state 2. reloadMap and loadLevel later restore the hero from this
					// snapshot.
					case -6:
						savedState[0] = TileMap.viewTileX;
						savedState[1] = TileMap.viewTileY;
						savedState[2] = TileMap.pixelOffsetX;
						savedState[3] = TileMap.pixelOffsetY;
						savedState[4] = hero.x;
						savedState[5] = hero.y;
						savedState[6] = hero.frameIndex;
						tick = 0;
						game.GameScreen.frame = 0;
						pendingAction = 0;
						game.GameScreen.state = 2;
						break;

					case 54:
					case -4:
						// While controlsMirrored is set, every direction is mirrored: this key faces the
						// hero the opposite way. update() also moves the hero in the mirrored
						// direction.
						pendingAction = -4;
						if (controlsMirrored) {
							hero.setAnimation(Sprite.deathFrameTable[2], 2);
							heroFacing = 2;
						} else {
							hero.setAnimation(Sprite.deathFrameTable[3], 3);
							heroFacing = 3;
						}
						break;

					// Same pattern as the right key: mirrored controls face the hero right, normal
					// controls face it left, and update does the matching move.
					case 52:
					case -3:
						pendingAction = -3;
						if (controlsMirrored) {
							hero.setAnimation(Sprite.deathFrameTable[3], 3);
							heroFacing = 3;
						} else {
							hero.setAnimation(Sprite.deathFrameTable[2], 2);
							heroFacing = 2;
						}
						break;

					case 56:
					case -2:
						pendingAction = -2;
						if (controlsMirrored) {
							hero.setAnimation(Sprite.deathFrameTable[0], 0);
							heroFacing = 0;
						} else {
							hero.setAnimation(Sprite.deathFrameTable[1], 1);
							heroFacing = 1;
						}
						break;

					case 50:
					case -1:
						pendingAction = -1;
						if (controlsMirrored) {
							hero.setAnimation(Sprite.deathFrameTable[1], 1);
							heroFacing = 1;
						} else {
							hero.setAnimation(Sprite.deathFrameTable[0], 0);
							heroFacing = 0;
						}
						break;

					// The fire key shoots only while no direction is held. The consumeMana result
					// picks the outcome: 0 fires the spread, and 1, 2 or 6 show HUD statuses 4, 5
					// or 6.
					case 48:
						if (actionCooldown <= 2) {
							return;
						}

						actionCooldown = 0;
						// The press time is recorded even when a direction is held and nothing
						// fires.
						engine.lastTick = GameScreen.currentMillis();
						if (pendingAction == 0) {
							switch (elements.GameState.consumeMana()) {
								case 0:
									// 朝当前方向发射三枚投射物
									for (int i = 0; i < 3; i++) {
										newActor = new Monster(null, Monster.bingSprite, 27, 26);
										switch (heroFacing) {
											case 0:
												// Spawn point in world coordinates. For example,
												// hero.x 100, pixelOffsetX 5, viewTileX 3 and
												// 24-pixel tiles give 100 + 5 + 72 + 4 = 181.
												newActor.setPosition(hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize) + 4, hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize));

												switch (i) {
													case 0:
														// The three shots share the main-axis speed of 16
														// and take sideways speeds of -3, 0 and 3, which
														// spreads them into a fan.
														newActor.speedX = -3;
														break;
													case 1:
														newActor.speedX = 0;
														break;
													case 2:
														newActor.speedX = 3;
														break;
												}
												newActor.speedY = -16;
												// lastTarget records the firing direction: 3 up, 2
												// down, 0 left, 1 right. The cannon boss takes
												// projectile damage only when it is 3. Frames 1, 7,
												// 13 and 16 are the firing poses, and update's idle
												// branch steps them back one frame.
												newActor.lastTarget = 3;
												hero.setFrame(1);
												break;
											case 1:
												newActor.setPosition(hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize) + 2, hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 16);
												switch (i) {
													case 0:
														newActor.speedX = -3;
														break;
													case 1:
														newActor.speedX = 0;
														break;
													case 2:
														newActor.speedX = 3;
														break;
												}
												newActor.speedY = 16;
												newActor.lastTarget = 2;
												hero.setFrame(7);
												break;
											case 2:
												newActor.setPosition(hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize), hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 16);
												newActor.speedX = -16;
												switch (i) {
													case 0:
														newActor.speedY = -3;
														break;
													case 1:
														newActor.speedY = 0;
														break;
													case 2:
														newActor.speedY = 3;
														break;
												}
												newActor.lastTarget = 0;
												hero.setFrame(13);
												break;
											case 3:
												newActor.setPosition(hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize) + 6, hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 16);
												newActor.speedX = 16;
												switch (i) {
													case 0:
														newActor.speedY = -3;
														break;
													case 1:
														newActor.speedY = 0;
														break;
													case 2:
														newActor.speedY = 3;
														break;
												}
												newActor.lastTarget = 1;
												hero.setFrame(16);
												break;
										}
										newActor.setHitBox(0, 32, 19, 10);
										newActor.setAnimation(null, 0);
										// inPlay and simpleDraw mark the actor as a player
										// projectile. update() sends simpleDraw actors down the
										// projectile branch, not the NPC branch.
										newActor.inPlay = true;
										newActor.simpleDraw = true;
										// drawSprites and update parse lastId as an int for every
										// listed actor, so a projectile needs a numeric id to
										// avoid a NumberFormatException.
										newActor.lastId = "0";
										actorList.add(newActor);
									}
									return;
								case 1:
									engine.hudPanel.setStatus(4);
									return;
								case 2:
									engine.hudPanel.setStatus(5);
									return;
								case 6:
									engine.hudPanel.setStatus(6);
									return;
								default:
									return;
							}

						}
						return;

					case 49:
						// When a potion (item 67) is consumed, this restores health and mana and
						// resets the HUD particle state. Otherwise the key only sets HUD status 1.
						if (engine.menuScreen.inventory.consume(67, 1)) {
							engine.hudPanel.clearParticles();
							engine.hudPanel.hasDebuff = true;
							engine.hudPanel.blinkCount = 0;
							engine.hudPanel.particles = new Element[20];
							engine.hudPanel.canSpawn = true;
							elements.GameState.restoreAll();
							break;
						}

						engine.hudPanel.setStatus(1);
						break;

					case 55:
						// Shows or hides the right-hand HUD panel.
						engine.hudPanel.showRightPanel = !engine.hudPanel.showRightPanel;
						break;

					default:
						return;
				}
				break;

			// In dialog only the select keys reach the controller, and at most once every 4 update
			// frames.
			case 1:
				if (keyDelay < 4) {
					return;
				}

				keyDelay = 0;

				if ((key == -5 || key == '5') && dialog != null && dialogOpen) {
					dialogController.keyPressed(key);
				}
				return;

			case 2:
				// Any key advances the message panel.
				dialogController.nextMessage();
				return;

			case 3:
				return;

			case 4:
				return;

			case 5:
				// Keys work only after the game-over animation has passed 10 steps. They then
				// leave for the owner's screen 3.
				if (endCounter > 10) {
					owner.switchScreen(3);
				}

				break;

			case 6: {
				int normalized = KeyState.normalizeKey(key);
				if (normalized == 57 || normalized == -6 || normalized == -7 || normalized == -5) {
					pendingMenu.visible = false;
					pendingMenu.release();
					pendingMenu = null;
					state = 0;
				}

				break;
			}

			default:
				break;
		}
	}

	/**
	 * Puts the hero back on the standing frame for the facing. The sheet has rows of 5 frames (0,
	 * 5, 10, 15), and controlsMirrored mirrors the row in the same way keyPressed does.
	 */
	public final void onKeyReleased(int key) {

		attackPending = false;
		if (state == 0) {
			// Releasing fire with no direction held ends the firing pose and returns to the first
			// frame of the facing's row.
			if (pendingAction == 0 && key == 48) {
				switch (heroFacing) {
					case 0:
						hero.setAnimation(null, 0);
						hero.setFrame(0);
						return;
					case 1:
						hero.setAnimation(null, 0);
						hero.setFrame(5);
						return;
					case 2:
						hero.setAnimation(null, 0);
						hero.setFrame(10);
						return;
					case 3:
						hero.setAnimation(null, 0);
						hero.setFrame(15);
						return;
					default:
						return;
				}
			}

			// Only releasing the key stored in pendingAction stops the hero, so letting go of
			// another key keeps the walk going. The stored value is compared with the normalized
			// code, but the cases below test the raw key. -5 and '5' pass the test, match no case
			// and only clear pendingAction.
			if (pendingAction == KeyState.normalizeKey(key)) {
				if (key == -1 || key == -2 || key == -3 || key == -4 || key == 50 || key == 52 || key == 54 || key == 56 || key == '5' || key == -5) {
					switch (key) {
						case -4:
						case 54:
							if (controlsMirrored) {
								hero.setAnimation(null, 0);
								hero.setFrame(10);
							} else {
								hero.setAnimation(null, 0);
								hero.setFrame(15);
							}
							break;
						case -3:
						case 52:
							if (controlsMirrored) {
								hero.setAnimation(null, 0);
								hero.setFrame(15);
							} else {
								hero.setAnimation(null, 0);
								hero.setFrame(10);
							}
							break;
						case -2:
						case 56:
							if (controlsMirrored) {
								hero.setAnimation(null, 0);
								hero.setFrame(0);
							} else {
								hero.setAnimation(null, 0);
								hero.setFrame(5);
							}
							break;
						case -1:
						case 50:
							if (controlsMirrored) {
								hero.setAnimation(null, 0);
								hero.setFrame(5);
							} else {
								hero.setAnimation(null, 0);
								hero.setFrame(0);
							}
							break;
					}

					pendingAction = 0;
				}
			}
		}
	}

	public final void paint(Graphics g) {

		// Clears the whole screen first, because the camera offset can leave margins that nothing
		// else covers.
		fillScreen(g, 0);
		g.translate(cameraOffsetX, cameraOffsetY);
		g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
		// The sub-tile pixel offsets shift the whole buffer, so scrolling moves smoothly between
		// whole-tile steps.
		g.translate(-TileMap.pixelOffsetX, -TileMap.pixelOffsetY);
		// Four copies make a ring. For example, with viewWidth 12, scrollColumn 3 and 24-pixel
		// tiles, the first copy starts at x = -24 - 72 = -96, putting buffer column 3 at -24. The
		// second copy starts at -24 + 9*24 = 192, just after column 11, so columns 0–2 wrap around
		// to the right.
		g.drawImage(backBuffer, -TileMap.tileDrawSize - map.scrollColumn * TileMap.tileDrawSize, -TileMap.tileDrawSize - map.scrollRow * TileMap.tileDrawSize, 0);
		g.drawImage(backBuffer, -TileMap.tileDrawSize + (map.viewWidth - map.scrollColumn) * TileMap.tileDrawSize, -TileMap.tileDrawSize - map.scrollRow * TileMap.tileDrawSize, 0);
		g.drawImage(backBuffer, -TileMap.tileDrawSize - map.scrollColumn * TileMap.tileDrawSize, -TileMap.tileDrawSize + (map.viewHeight - map.scrollRow) * TileMap.tileDrawSize, 0);
		g.drawImage(backBuffer, -TileMap.tileDrawSize + (map.viewWidth - map.scrollColumn) * TileMap.tileDrawSize, -TileMap.tileDrawSize + (map.viewHeight - map.scrollRow) * TileMap.tileDrawSize, 0);
		// Undoes the pixel shift; drawSprites applies its own full world-to-screen translation.
		g.translate(TileMap.pixelOffsetX, TileMap.pixelOffsetY);
		drawSprites(g, false, hero);	//绘制主角后方的对象
		HudPanel.drawFlash(g, hero.x, hero.y, tick);


		// While rageActive, the hero is drawn from the bisa sheet, cycling 2 frames, instead of
		// the normal sprite.
		if (rageActive) {

			if (bisaAnim != null) {
				switch (heroFacing) {
					case 0:
						// Facings 0–2 draw 16 pixels right of the hero and facing 3 draws at the
						// hero's x. The +46 sets the vertical anchor for this sheet.
						bisaAnim.drawSprite(g, hero.x + 16, hero.y + 46, 0, tick % 2, bisaImage);
						break;
					case 1:
						bisaAnim.drawSprite(g, hero.x + 16, hero.y + 46, 1, tick % 2, bisaImage);
						break;
					case 2:
						bisaAnim.drawSprite(g, hero.x + 16, hero.y + 46, 2, tick % 2, bisaImage);
						break;
					case 3:
						bisaAnim.drawSprite(g, hero.x, hero.y + 46, 3, tick % 2, bisaImage);
						break;
				}
			}
		}
		else {
			if (GameState.hasUnderscoreTag) {

				// The normal sprite is used unless a strike is under way; the gongAnim sheet then
				// cycles seven frames per facing.
				if (!attackPending) {
					hero.paint(g);
				}
				else {

					if (gongAnim != null) {
						switch (heroFacing) {
							case 0:
								gongAnim.drawSprite(g, hero.x + 8, hero.y + 46, 0, tick % 7, gongImage);
								break;
							case 1:
								gongAnim.drawSprite(g, hero.x + 8, hero.y + 46, 1, tick % 7, gongImage);
								break;
							case 2:
								gongAnim.drawSprite(g, hero.x + 8, hero.y + 46, 2, tick % 7, gongImage);
								break;
							case 3:
								gongAnim.drawSprite(g, hero.x + 8, hero.y + 46, 3, tick % 7, gongImage);
								break;
						}
					}
				}

			} else {
				hero.paint(g);
			}
		}

		engine.hudPanel.drawSparks(g);
		engine.hudPanel.drawOverlay(g, tick);
		engine.hudPanel.drawEffectIcon(g, hero.x, hero.y, tick);
		drawSprites(g, true, hero);	//绘制主角前方的对象
		map.paintPassLayer(g);

		// Floating texts, engine effects and the HUD are placed in screen coordinates, so the
		// camera shift is removed first.
		g.translate(-cameraOffsetX, -cameraOffsetY);
		FloatingText effect;
		// The next node is read from the cast effect; an empty list has a null head and draws
		// nothing.
		for (ListNode node = this.effects.head; (effect = (FloatingText) node) != null; node = effect.next) {
			effect.paint(g);
		}

		g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
		engine.paintEffects(g);
		engine.hudPanel.paint(g);

		switch (state) {
			case 0:
				// Draws the place-name banner until updateTitleScroll reaches stage 3.
				if (tick > 6 && fadeStage != 3) {

					drawTitleScroll(g);
				}
				return;
			case 1:
				if (dialog != null && dialogOpen) {
					dialogController.paint(g);
				}

				return;
			case 2:
				dialogController.paintMessage(g);
				return;
			case 3:
				return;
			case 5:
				// After the death animation the whole screen turns black. The text is anchored 17
				// (TOP | HCENTER) at the screen centre, then the prompt is drawn.
				if (endCounter > 10) {

					g.setColor(0);
					g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
					g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
					g.setFont(Draw.font);
					g.setColor(-1);
					g.drawString("游 戏 结 束", tools.Screen.centerX, tools.Screen.centerY, 17);
					drawHint(g);
				}

				return;
			case 6:
				if (pendingMenu != null) {
					pendingMenu.paint(g);
				}
				break;
			default:
				return;
		}
	}

	/**
	 * Vertical bob table for the prompt. Each character reads hintOffsets[hintIndex - i], so the
	 * bump passes along the line one character at a time.
	 */
	private int[] hintOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Starts at 6, the lowest value that keeps hintIndex - i at 0 or more for the seven-character
	 * prompt. update wraps it from 19 back to 6.
	 */
	private int hintIndex = 6;

	/**
	 * Draws the prompt one character at a time, centred on centerX + 8 with anchor 33 (BOTTOM |
	 * HCENTER). For example, at hintIndex 9 character 0 rises hintOffsets[9] = 3 pixels and
	 * character 2 rises hintOffsets[7] = 1.
	 */
	private void drawHint(Graphics g) {
		for (int i = 0; i < hintText.length(); i++) {
			g.setColor(-1);
			g.setFont(Draw.font);
			g.drawString(hintText.substring(i, i + 1), tools.Screen.centerX + 8 + i * Draw.charWidth - (hintWidth >> 1), tools.Screen.height - 5 - hintOffsets[hintIndex - i], 33);
		}
	}


	private String hintText = new String("请按任意键继续");
	private int hintWidth = Draw.stringWidth("请按任意键继续");

	/**
	 * Draws the place name twice in side-by-side clips, each half of the name's width. For
	 * example, with width 80 and textOffset 0 both copies fall outside their clips, so nothing
	 * shows. At textOffset 40 both are drawn at x = 10 and the full name appears.
	 */
	private void drawTitleScroll(Graphics g) {
		int width = Draw.font.stringWidth(GameScreen.placeNames[GameState.mapId]);
		int height = Draw.font.getHeight();
		g.setClip(10, 10, width / 2, height);
		g.setColor(-1);
		g.setFont(Draw.font);
		g.drawString(GameScreen.placeNames[GameState.mapId], 10 + width / 2 - textOffset, 10, 20);
		g.setClip(0, 0, 240, 320);
		g.setClip(10 + width / 2, 10, width / 2, height);
		g.setColor(-1);
		g.setFont(Draw.font);
		g.drawString(GameScreen.placeNames[GameState.mapId], 10 - width / 2 + textOffset, 10, 20);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Runs one frame. The order is: health check, global checks, actor list rebuild, per-state
	 * work, then actor interaction. An early return skips the rest of the frame.
	 */
	public final void update() {
		frameCounter++;
		tick++;
		if (state != 5) {

			// Death takes effect at once: the frame ends in state 5, and the state 5 branch then
			// stops all movement and interaction.
			if (elements.GameState.currentHealth <= 0) {
				pendingAction = 0;
				state = 5;
				return;
			}

			if (state == 6) {
				return;
			}

			// When the engine owner's unlockLevel is 20 during play, this jumps to map 3 at entry
			// 0 and restarts the stage instead of running the frame.
			if (engine.owner.unlockLevel == 20 && state == 0) {
				GameState.mapId = 3;
				GameState.entryPoint = 0;
				engine.owner.unlockLevel = 0;
				engine.startStage(0);
				return;
			}

			// Rebuilt before movement and interaction, so both use this frame's positions and draw
			// order.
			collectVisibleActors();
			if (tick > 5) {
				updateTitleScroll();
			}

			engine.updateEffects();
			if (elements.GameState.levelUpFlag) {
				engine.hudPanel.spawnSpark();
				engine.hudPanel.updateSparks();
			}
		}

		switch (state) {

			case 0:

				// On map 21, task 76 reaching status 2 hands control to the owner's screen 8.
				if (GameState.mapId == 21 && Draw.getTaskStatus(76) == 2) {
					owner.switchScreen(8);
					return;
				}
				// After 50 mirrored frames the walk animation is reset to match the key still
				// held, then the mirror ends.
				if (controlsMirrored && ++mirrorTimer >= 50) {

					if (pendingAction == -1) {
						hero.setAnimation(Sprite.deathFrameTable[0], 0);
					} else if (pendingAction == -2) {
						hero.setAnimation(Sprite.deathFrameTable[1], 0);
					} else if (pendingAction == -3) {
						hero.setAnimation(Sprite.deathFrameTable[2], 0);
					} else if (pendingAction == -4) {
						hero.setAnimation(Sprite.deathFrameTable[3], 0);
					}

					mirrorTimer = 0;
					controlsMirrored = false;
				}
				engine.hudPanel.update();

				//自动沿朝向移动
				if (rageActive) {
					// rageTimer counts down. Every 10 frames it takes one from engine.rageCount, and
					// the mode ends when that reaches 0. While it lasts, the hero keeps moving in
					// the facing direction even with no key held.
					if (--rageTimer % 10 == 0 && --engine.rageCount == 0) {
						rageActive = false;
						rageTimer = 0;
					}

					// The hero moves on screen until it reaches a line near the centre, and then
					// the map scrolls instead. When map.scroll returns false the hero moves
					// anyway. The flag passed to checkHeroCollision says which one moved, so a
					// trigger tile undoes the right one. For example, with centerY 160 and
					// 24-pixel tiles the line is y = 136.
					switch (heroFacing) {
						case 0:
							if (hero.y > tools.Screen.centerY - TileMap.tileDrawSize) {
								hero.move(0, -hero.defaultSpeed);
								lastHit = checkHeroCollision(1, 0, -hero.defaultSpeed);
								break;
							}
							if (map.scroll(0, -hero.defaultSpeed, 0, graphics)) {
								lastHit = checkHeroCollision(0, 0, -hero.defaultSpeed);
								break;
							}
							hero.move(0, -hero.defaultSpeed);
							lastHit = checkHeroCollision(1, 0, -hero.defaultSpeed);
							break;
						case 1:
							if (hero.y < tools.Screen.centerY - TileMap.tileDrawSize) {
								hero.move(0, hero.defaultSpeed);
								lastHit = checkHeroCollision(1, 0, hero.defaultSpeed);
								break;
							}
							if (map.scroll(0, hero.defaultSpeed, 0, graphics)) {
								lastHit = checkHeroCollision(0, 0, hero.defaultSpeed);
								break;
							}
							hero.move(0, hero.defaultSpeed);
							lastHit = checkHeroCollision(1, 0, hero.defaultSpeed);
							break;
						case 2:
							if (hero.x > tools.Screen.centerX - 6) {
								hero.move(-hero.defaultSpeed, 0);
								lastHit = checkHeroCollision(1, -hero.defaultSpeed, 0);
								break;
							}
							if (map.scroll(-hero.defaultSpeed, 0, 0, graphics)) {
								lastHit = checkHeroCollision(0, -hero.defaultSpeed, 0);
								break;
							}
							hero.move(-hero.defaultSpeed, 0);
							lastHit = checkHeroCollision(1, -hero.defaultSpeed, 0);
							break;
						case 3: {
							int heroMoved;
							if (hero.x < tools.Screen.centerX - 6 || !map.scroll(hero.defaultSpeed, 0, 0, graphics)) {
								hero.move(hero.defaultSpeed, 0);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, hero.defaultSpeed, 0);
							break;
						}
						default:
							break;
					}
				} else if (pendingAction != 0) {
					if (pendingAction == -1) {

						// Under mirrored controls the up key moves down and sets the facing to
						// down; the other directions swap in the same way.
						if (controlsMirrored) {
							int heroMoved;
							if (hero.y < tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, hero.defaultSpeed, 0, graphics)) {
								hero.move(0, hero.defaultSpeed);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, 0, hero.defaultSpeed);
							heroFacing = 1;
						} else {
							if (hero.y > tools.Screen.centerY - TileMap.tileDrawSize) {
								hero.move(0, -hero.defaultSpeed);
								lastHit = checkHeroCollision(1, 0, -hero.defaultSpeed);
							} else if (map.scroll(0, -hero.defaultSpeed, 0, graphics)) {
								lastHit = checkHeroCollision(0, 0, -hero.defaultSpeed);
							} else {
								hero.move(0, -hero.defaultSpeed);
								lastHit = checkHeroCollision(1, 0, -hero.defaultSpeed);
							}
						}

					} else if (pendingAction == -2) {

						if (controlsMirrored) {
							int heroMoved;
							if (hero.y > tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, -hero.defaultSpeed, 0, graphics)) {
								hero.move(0, -hero.defaultSpeed);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, 0, -hero.defaultSpeed);
							heroFacing = 0;
						} else {
							if (hero.y < tools.Screen.centerY - TileMap.tileDrawSize) {
								hero.move(0, hero.defaultSpeed);
								lastHit = checkHeroCollision(1, 0, hero.defaultSpeed);
							} else if (map.scroll(0, hero.defaultSpeed, 0, graphics)) {
								lastHit = checkHeroCollision(0, 0, hero.defaultSpeed);
							} else {
								hero.move(0, hero.defaultSpeed);
								lastHit = checkHeroCollision(1, 0, hero.defaultSpeed);
							}
						}
					} else if (pendingAction == -3) {

						if (controlsMirrored) {
							int heroMoved;
							if (hero.x < tools.Screen.centerX - 6 || !map.scroll(hero.defaultSpeed, 0, 0, graphics)) {
								hero.move(hero.defaultSpeed, 0);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, hero.defaultSpeed, 0);
							heroFacing = 3;
						} else {
							if (hero.x > tools.Screen.centerX - 6) {
								hero.move(-hero.defaultSpeed, 0);
								lastHit = checkHeroCollision(1, -hero.defaultSpeed, 0);
							} else if (map.scroll(-hero.defaultSpeed, 0, 0, graphics)) {
								lastHit = checkHeroCollision(0, -hero.defaultSpeed, 0);
							} else {
								hero.move(-hero.defaultSpeed, 0);
								lastHit = checkHeroCollision(1, -hero.defaultSpeed, 0);
							}
						}
					} else if (pendingAction == -4) {
						if (controlsMirrored) {
							int heroMoved;
							if (hero.x > tools.Screen.centerX - 6 || !map.scroll(-hero.defaultSpeed, 0, 0, graphics)) {
								hero.move(-hero.defaultSpeed, 0);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, -hero.defaultSpeed, 0);
							heroFacing = 2;
						} else {
							int heroMoved;
							if (hero.x < tools.Screen.centerX - 6 || !map.scroll(hero.defaultSpeed, 0, 0, graphics)) {
								hero.move(hero.defaultSpeed, 0);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, hero.defaultSpeed, 0);
						}
					}


					// Advances the walk animation once per frame while moving or raging.
					hero.nextFrame();

					// Tiles 2–9 stop the walk. Tiles 11–50 stop it and are passed to the exit
					// handler. Tiles 1 and 10 only get the push-back from checkHeroCollision.
					if (lastHit > 1 && lastHit < 10) {
						engine.hudPanel.resetMode();
						pendingAction = 0;
					} else if (lastHit > 10 && lastHit < 51) {
						engine.hudPanel.resetMode();
						pendingAction = 0;
						dialogController.useExit(lastHit);
					} else if (!rageActive && lastHit > 50 && lastHit < 200) {
						engine.hudPanel.resetMode();
						savedState[0] = TileMap.viewTileX;
						savedState[1] = TileMap.viewTileY;
						savedState[2] = TileMap.pixelOffsetX;
						savedState[3] = TileMap.pixelOffsetY;
						savedState[4] = hero.x;
						savedState[5] = hero.y;
						savedState[6] = hero.frameIndex;
						selectedActor = (Monster) sceneData.npcsByName.get(Integer.toString(lastHit));
						showDialog(true);
						MessagePanel.faceByAction(hero);
						pendingAction = 0;
						return;
					}
				} else {
					// Idle recovery: recoil frames 4, 9, 14 and 19 drop back four to the start of
					// their row, and firing frames 1, 7, 13 and 16 drop back one.
					if (hero.frameIndex != 4 && hero.frameIndex != 9 && hero.frameIndex != 14 && hero.frameIndex != 19) {
						if (hero.frameIndex == 1 || hero.frameIndex == 7 || hero.frameIndex == 13 || hero.frameIndex == 16) {
							hero.setFrame(hero.frameIndex - 1);
						}
					} else {
						hero.setFrame(hero.frameIndex - 4);
					}
				}


				//更新特效
				currentEffect = (FloatingText) effects.head;
				while (currentEffect != null) {
					FloatingText prev = currentEffect;
					currentEffect.update();
					currentEffect = (FloatingText) currentEffect.next;
					// The cursor has already moved on, so removing the old node cannot break the
					// walk. An effect is removed once its age reaches exactly 4.
					if (prev.age == 4) {
						effects.remove(prev);
					}
				}
				break;

			case 1:
				keyDelay++;
				if (dialog != null && dialogOpen) {
					dialogController.update();
				}
				break;

			case 2:
				// Checked every 15 ticks: the panel moves to the next slot, and when it finds an
				// empty slot or passes slot 5 it wipes all six and starts over.
				if (tick % 15 == 0 && (messages[messageIndex] == null || ++messageIndex > 5)) {
					for (int i = 0; i < 6; i++) {
						messages[i] = null;
					}
					messageIndex = 0;
				}
				break;

			case 5:

				if ((frameCounter % 2) == 0) {
					hero.setAnimation(null, 0);
					// On even frames the hero shows frame 0, 6, 12, 18, then repeats, because the
					// frame is endCounter % 4 * 6.
					hero.setFrame(endCounter % 4 * 6);
					endCounter++;
				}

				// At step 6 the engine effects are cleared. From step 11 on, the prompt's bob
				// index keeps cycling.
				if (endCounter == 6) {
					engine.clearEffects();
					break;
				}
				if (endCounter > 10) {

					hintIndex++;
					if (hintIndex > hintOffsets.length - 1) {
						hintIndex = 6;
					}
				}
				break;

			default:
				break;
		}

		if (state != 5) {

			// Per-actor interaction for this frame. NPCs and bosses (simpleDraw false) are tested
			// against the hero. Player projectiles (simpleDraw true) are tested against enemies.
			for (int i = 0; i < visibleActors.size(); i++) {

				selectedActor = (Monster) visibleActors.elementAt(i);

				if (!selectedActor.simpleDraw) {

					// While a dialog is open, contact is not resolved. Touching an actor only
					// resets its walkTicks, in the else branch below.
					if (state != 1) {

						// Bosses are types 200 and above. Each runs its own attack cycle until its
						// task status reaches 5, and then their bullets are tested against the
						// hero.
						if (selectedActor.monsterType >= 200 && Draw.getTaskStatus(Integer.parseInt(selectedActor.lastId)) != 5) {
							switch (selectedActor.monsterType) {
								case 200:
									updateCannonBoss(selectedActor);
									break;
								case 201:
									updateBearBoss(selectedActor);
									break;
								case 202:
									updateBullBoss(selectedActor);
									break;
								case 203:
									updateHeartBoss(selectedActor);
									break;
								default:
									break;
							}

							/* Boss技能碰撞检测，主要与主角 */
							if (selectedActor.monsterType == 200) {

								// The cannon boss's grid is tested in full at the map's scroll
								// offset. Other bosses use row 0 only, tested 32 pixels higher.
								if (bulletGrid != null) {

									for (int row = 0; row < bulletGrid.length; row++) {
										for (int col = 0; col < bulletGrid[row].length; col++) {
											if (bulletGrid[row][col] != null && bulletGrid[row][col].inPlay && bulletGrid[row][col].collidesWithOffset(hero, map.getScrollPixelX(), map.getScrollPixelY())) {
												onBulletHit(selectedActor, bulletGrid[row][col]);
											}
										}
									}
								}
							} else if (bulletGrid != null) {
								for (int col = 0; col < bulletGrid[0].length; col++) {
									if (bulletGrid[0][col] != null && bulletGrid[0][col].inPlay && bulletGrid[0][col].collidesWithOffset(hero, map.getScrollPixelX(), map.getScrollPixelY() - 32)) {
										onBulletHit(selectedActor, bulletGrid[0][col]);
									}
								}
							}
						}


						// Contact needs a live, in-play actor whose task status is not 5, whose
						// type is outside 1–3, and whose box overlaps the hero.
						if (Draw.getTaskStatus(Integer.parseInt(selectedActor.lastId)) != 5 && !selectedActor.showEffect && selectedActor.inPlay && (selectedActor.monsterType < 1 || selectedActor.monsterType > 3)
								&& selectedActor.collidesWithOffset(hero, map.getScrollPixelX(), map.getScrollPixelY())) {
							// Types 100 and above fight. Lower types are dialog partners and open
							// showDialog when first touched.
							if (selectedActor.monsterType >= 100) {
								if (selectedActor.monsterType == 200 && !selectedActor.dead) {
									// Touching the cannon boss hurts only the hero (mode 2). The
									// bull and heart bosses trade blows (mode 1) and show the
									// boss's damage.
									selectedActor.behavior.cost = resolveDamage(2, selectedActor.behavior.maxCost, selectedActor.behavior.cost, elements.GameState.attack, elements.GameState.defence, selectedActor.behavior.range, selectedActor.behavior.capacity);
								} else if (selectedActor.monsterType == 202 && !selectedActor.dead) {
									selectedActor.behavior.cost = resolveDamage(1, selectedActor.behavior.maxCost, selectedActor.behavior.cost, elements.GameState.attack, elements.GameState.defence, selectedActor.behavior.range, selectedActor.behavior.capacity);
									effects.add(new FloatingText(selectedActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + (selectedActor.width / 2), selectedActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + TileMap.tileDrawSize - (selectedActor.height / 2), elements.GameState.lastDamage));
									engine.spawnDrops(hero.x + 8, hero.y + 16);
								} else if (selectedActor.monsterType == 203 && !selectedActor.dead) {
									selectedActor.behavior.cost = resolveDamage(1, selectedActor.behavior.maxCost, selectedActor.behavior.cost, elements.GameState.attack, elements.GameState.defence, selectedActor.behavior.range, selectedActor.behavior.capacity);
									effects.add(new FloatingText(selectedActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + (selectedActor.width / 2), selectedActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + TileMap.tileDrawSize - (selectedActor.height / 2), elements.GameState.lastDamage));
									engine.spawnDrops(hero.x + 8, hero.y + 16);
								} else if (selectedActor.monsterType == 201 && !selectedActor.dead) {
									// The bear takes hits without hitting back (mode 0) during its
									// phase 2 pause. In other phases it trades blows.
									selectedActor.behavior.cost = resolveDamage((bossPhase == 2) ? 0 : 1, selectedActor.behavior.maxCost, selectedActor.behavior.cost, elements.GameState.attack, elements.GameState.defence, selectedActor.behavior.range, selectedActor.behavior.capacity);
									effects.add(new FloatingText(selectedActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + (selectedActor.width / 2), selectedActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + TileMap.tileDrawSize - (selectedActor.height / 2), elements.GameState.lastDamage));
									engine.spawnDrops(hero.x + 8, hero.y + 16);
								} else if (selectedActor.monsterType < 200) {
									handleActorContact(selectedActor);
								}

								// Defeat. Type 199 restores the hero and opens a dialog without
								// any reward. Other types give experience and gold; for bosses the
								// bullets are also cleared and a dialog opens.
								if (selectedActor.behavior.cost <= 0) {
									attackPending = false;
									selectedActor.showEffect = true;

									if (selectedActor.monsterType == 199) {

										pendingAction = 0;
										elements.GameState.restoreAll();
										dialog = null;
										dialog = new DialogScript(this, null, 2, 1, 10);
										dialog.start("1", 0, 0, 60, 28, 33);
										dialogOpen = true;
										state = 1;
										return;
									}
									elements.GameState.addExperience(elements.GameState.scaleByLevelGap(selectedActor.behavior.speed, elements.GameState.level, selectedActor.behavior.radius));
									elements.GameState.addGold(selectedActor.behavior.interval);
									engine.hudPanel.setPopupGold(selectedActor.behavior.interval);
									engine.hudPanel.popupTimer = 1;
									engine.hudPanel.panelMode = 2;
									engine.hudPanel.modeTimer = 0;
									if (selectedActor.monsterType >= 200) {
										zidanImage = null;
										if (bulletGrid != null) {
											for (int row = 0; row < bulletGrid.length; row++) {
												for (int col = 0; col < bulletGrid[row].length; col++) {
													if (bulletGrid[row][col] != null) {
														bulletGrid[row][col].releaseResources();
														bulletGrid[row][col] = null;
													}
												}
											}
											bulletGrid = null;
										}
										bulletTimer = 0;
										engine.clearEffects();
										System.gc();
										pendingAction = 0;
										dialog = null;
										dialog = new DialogScript(this, null, 2, 1, 10);
										dialog.start("1", 0, 0, 60, 28, 33);
										dialogOpen = true;
										state = 1;
										return;
									}
								}
							} else if (!selectedActor.dead) {
								showDialog(false);
								pendingAction = 0;
							}
						} else {
							// Actors not in contact lose the visible mark. Here visible means
							// struck this frame, and AI runs only while it is false.
							selectedActor.visible = false;
						}
					} else if (!selectedActor.dead && selectedActor.collidesWithOffset(hero, map.getScrollPixelX(), map.getScrollPixelY())) {
						selectedActor.walkTicks = 0;
					}


					// Overwritten each frame with whether the actor touches the hero. The contact
					// checks above read last frame's value, and no AI runs while touching.
					selectedActor.dead = selectedActor.collidesWithOffset(hero, map.getScrollPixelX(), map.getScrollPixelY());

					// Type 4 never acts. Monsters 100–199 that were not struck and are not
					// defeated chase via interact, and types below 100 wander; bosses move in
					// their own update.
					if (selectedActor.monsterType != 4 && !selectedActor.dead && !selectedActor.frozen && Draw.getTaskStatus(Integer.parseInt(selectedActor.lastId)) != 5) {
						if (selectedActor.monsterType >= 100) {
							if (!selectedActor.visible && !selectedActor.showEffect && selectedActor.monsterType < 200) {
								selectedActor.interact(map, hero);
							}
						} else {
							selectedActor.wander(map);
						}
					}
				} else {
					// Projectile branch: any nonzero trigger tile under the shot removes it with a
					// spark at its screen position.
					selectedActor.refresh();

					if (selectedActor.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
						engine.spawnDrops(selectedActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + 8, selectedActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + 8);
						actorList.remove(selectedActor);
					} else {
						// The shot damages the first eligible enemy it overlaps and then is spent,
						// which the break enforces. Eligible enemies it passes lose their struck
						// mark.
						for (int j = 0; j < visibleActors.size(); j++) {
							Monster hitNpc = (Monster) visibleActors.elementAt(j);

							if (hitNpc.monsterType >= 100 && !hitNpc.simpleDraw && !hitNpc.flagged && Draw.getTaskStatus(Integer.parseInt(hitNpc.lastId)) != 5 && !hitNpc.showEffect && hitNpc.inPlay && (hitNpc.monsterType < 1 || hitNpc.monsterType > 3)) {
								if (!hitNpc.showEffect && selectedActor.collidesWith(hitNpc)) {
									hitNpc.visible = true;
									if (hitNpc.monsterType == 200) {
										// Projectiles hurt the cannon boss only when fired upward
										// (lastTarget 3).
										if (selectedActor.lastTarget == 3) {
											hitNpc.behavior.cost = projectileDamage(hitNpc.behavior.maxCost, elements.GameState.attack, hitNpc.behavior.capacity, hitNpc.behavior.cost);
											effects.add(new FloatingText(hitNpc.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + (hitNpc.width / 2), hitNpc.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + TileMap.tileDrawSize - (hitNpc.height / 2), elements.GameState.lastDamage));
										}
									} else if (hitNpc.monsterType >= 201 && hitNpc.monsterType <= 203) {
										hitNpc.behavior.cost = projectileDamage(hitNpc.behavior.maxCost, elements.GameState.attack, hitNpc.behavior.capacity, hitNpc.behavior.cost);
										effects.add(new FloatingText(hitNpc.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + (hitNpc.width / 2), hitNpc.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + TileMap.tileDrawSize - (hitNpc.height / 2), elements.GameState.lastDamage));
									} else {
										// Ordinary enemies switch to hit row facing+4 and show
										// frame 3 + 4*facing, for example frame 11 when facing 2.
										hitNpc.setAnimation(null, hitNpc.facing + 4);
										hitNpc.setFrame(3 + (4 * hitNpc.facing));
										hitNpc.behavior.cost = projectileDamage(hitNpc.behavior.maxCost, elements.GameState.attack, hitNpc.behavior.capacity, hitNpc.behavior.cost);
										effects.add(new FloatingText(hitNpc.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + (hitNpc.width / 2), hitNpc.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + TileMap.tileDrawSize - hitNpc.height, elements.GameState.lastDamage));
									}

									engine.spawnDrops(selectedActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + 10, selectedActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + 5);
									actorList.remove(selectedActor);

									// Killing with a projectile gives the same experience and gold
									// as contact. For bosses it also clears bullets and opens the
									// dialog.
									if (hitNpc.behavior.cost <= 0 && !hitNpc.showEffect) {
										hitNpc.showEffect = true;
										elements.GameState.addExperience(elements.GameState.scaleByLevelGap(hitNpc.behavior.speed, elements.GameState.level, hitNpc.behavior.radius));
										elements.GameState.addGold(hitNpc.behavior.interval);
										engine.hudPanel.setPopupGold(hitNpc.behavior.interval);
										engine.hudPanel.popupTimer = 1;
										engine.hudPanel.panelMode = 2;
										engine.hudPanel.modeTimer = 0;
										if (hitNpc.monsterType >= 200) {
											zidanImage = null;
											if (bulletGrid != null) {
												for (int row = 0; row < bulletGrid.length; row++) {
													for (int col = 0; col < bulletGrid[row].length; col++) {
														if (bulletGrid[row][col] != null) {
															bulletGrid[row][col].releaseResources();
															bulletGrid[row][col] = null;
														}
													}
												}
												bulletGrid = null;
											}
											bulletTimer = 0;
											engine.clearEffects();
											System.gc();
											pendingAction = 0;
											dialog = null;
											dialog = new DialogScript(this, null, 2, 1, 10);
											dialog.start("1", 0, 0, 60, 28, 33);
											dialogOpen = true;
											state = 1;
											return;
										}
										if (hitNpc.monsterType == 199) {
											attackPending = false;
											hitNpc.showEffect = true;
											pendingAction = 0;
											elements.GameState.restoreAll();
											dialog = null;
											dialog = new DialogScript(this, null, 2, 1, 10);
											dialog.start("1", 0, 0, 60, 28, 33);
											dialogOpen = true;
											state = 1;
											return;
										}
									}
									break;
								}
								hitNpc.visible = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Releases buffers, images, animations, scene and map. Music is stopped only when the engine
	 * changed music group, sound is off and a sound manager exists.
	 */
	public final void reset() {
		if (pendingMenu != null) {
			pendingMenu = null;
		}
		backBuffer = null;
		gongImage = null;
		bisaImage = null;
		effects.clear();
		effects = null;
		bgImage = null;
		if (gongAnim != null) {
			gongAnim.release();
			gongAnim = null;
		}

		if (bisaAnim != null) {
			bisaAnim.release();
			bisaAnim = null;
		}


		engine.clearEffects();
		engine.hudPanel.clearParticles();
		if (sceneData != null) {
			sceneData.clearScene();
		}
		if (map != null) {
			map.reset();
		}

		// Needs all three conditions; otherwise the sound manager keeps playing into the next
		// screen.
		if (engine.musicGroupChanged && !GameState.soundEnabled && GameState.soundManager != null) {
			GameState.soundManager.stop();
			GameState.soundManager.close();
			GameState.soundManager = null;
		}

		System.gc();
		freeMinions();
	}

	/**
	 * Releases each minion sprite and drops the three boss images, so a later load starts without
	 * them.
	 */
	private final void freeMinions() {
		if (minions != null) {
			for (int i = 0; i < minions.length; i++) {
				if (minions[i] != null) {
					minions[i].releaseResources();
					minions[i] = null;
				}
			}
			minions = null;
		}

		bossBearImage = null;
		bossImage = null;
		heartImage = null;
		System.gc();
	}

	/**
	 * Moves back one step if the hero entered a trigger tile. It un-scrolls the map when heroMoved
	 * is 0, or moves the sprite back when it is 1. Returns the tile value, 0 meaning free.
	 */
	public final int checkHeroCollision(int heroMoved, int mapMoveX, int mapMoveY) {
		int kind;
		if ((kind = hero.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, map.getScrollPixelX(), map.getScrollPixelY())) != 0) {
			if (heroMoved == 0) {
				// The trigger value goes to map.scroll as its third argument when the push-back is
				// done by scrolling.
				map.scroll(-mapMoveX, -mapMoveY, kind, graphics);
			} else {
				hero.move(-mapMoveX, -mapMoveY);
			}
		}

		return kind;
	}

	/**
	 * Builds the map and scene for GameState.mapId. The map is sized one screen of tiles plus
	 * a border, for example 240/24 + 2 + 0 = 12 columns. Load errors are printed and the stage
	 * still opens.
	 */
	private void loadLevel(Graphics g) {
		sceneData = null;
		map = null;
		sceneData = null;
		map = null;
		sceneData = new SceneLoader();
		map = new TileMap(tools.Screen.width / TileMap.tileDrawSize + 2 + (tools.Screen.width % TileMap.tileDrawSize > 0 ? 1 : 0), GameState.threshold / TileMap.tileDrawSize + 3 + (GameState.threshold % TileMap.tileDrawSize > 0 ? 1 : 0));
		try {
			map.loadMap(new StringBuffer().append("/script/map").append(GameState.mapId).append(".bin").toString());
			sceneData.loadScene(new StringBuffer().append("/script/scene").append(GameState.mapId).append(".bin").toString());
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Under this flag the hero and view come from savedState rather than the scene's entry
		// point. The flag is cleared at the end, which also skips the scene dialog.
		if (GameState.vibrateEnabled) {

			TileMap.viewTileX = savedState[0];
			TileMap.viewTileY = savedState[1];
			TileMap.pixelOffsetX = savedState[2];
			TileMap.pixelOffsetY = savedState[3];
			hero = null;
			hero = new Sprite(null, Draw.loadImage("/game/hero.png"), 32, 48);
			hero.setPosition(savedState[4], savedState[5]);
			hero.setHitBox(3, 30, 22, 12);
			hero.setAnimation(null, 0);
			hero.setFrame(savedState[6]);
			// Each facing owns five frames, so for example a saved frame 12 gives facing 2.
			heroFacing = savedState[6] / 5;
		} else {
			map.centerView(sceneData.inputs[GameState.entryPoint][0], sceneData.inputs[GameState.entryPoint][1]);
			// Entry tile converted to screen space after centring. For example, tile column 5,
			// tileWidth 24 and scroll 48 pixels give 120 - 48 + 24 = 96.
			int heroX = (sceneData.inputs[GameState.entryPoint][0] * map.tileWidth - map.getScrollPixelX()) + TileMap.tileDrawSize;
			int heroY = (sceneData.inputs[GameState.entryPoint][1] * map.tileHeight - map.getScrollPixelY());
			hero = null;
			hero = new Sprite(null, Draw.loadImage("/game/hero.png"), 32, 48);
			hero.setPosition(heroX, heroY);
			hero.setHitBox(3, 30, 22, 12);
			hero.setAnimation(null, 0);
			hero.setFrame(sceneData.inputs[GameState.entryPoint][2] * 5);
			heroFacing = sceneData.inputs[GameState.entryPoint][2];
		}

		dialog = null;
		dialog = new DialogScript(this, null, 2, 0, 10);

		//地图小于屏幕时居中
		if ((map.triggerMap.length - 2) * TileMap.tileDrawSize <= GameState.threshold + TileMap.tileDrawSize) {
			// triggerMap carries a one-tile border on each side, hence the -2. For example, 10
			// rows give 8*24 = 192 pixels; with threshold 290 the offset is (314 - 192) >> 1 = 61.
			cameraOffsetY = (GameState.threshold + TileMap.tileDrawSize - ((map.triggerMap.length - 2) * TileMap.tileDrawSize)) >> 1;
		}

		if ((map.triggerMap[0].length - 2) * TileMap.tileDrawSize <= tools.Screen.width) {
			cameraOffsetX = (tools.Screen.width - ((map.triggerMap[0].length - 2) * TileMap.tileDrawSize)) >> 1;
		}

		map.paintStatic(g);	//缓冲区绘制地图
		if (GameState.vibrateEnabled) {
			GameState.vibrateEnabled = false;
			return;
		}
		dialogController.showSceneDialog();
	}

	/**
	 * Rebuilds only the buffer and tile map, not the scene, and returns the hero to savedState.
	 * The scroll counters go back to 0 because the buffer is repainted aligned from column 0.
	 */
	public final boolean reloadMap() {
		backBuffer = Image.createImage(tools.Screen.width + 48, GameState.threshold + 48 + 24 - GameState.threshold % TileMap.tileDrawSize);
		graphics = backBuffer.getGraphics();
		graphics.setColor(0);
		graphics.setClip(0, 0, tools.Screen.width + 48, GameState.threshold + 48 + 24 - GameState.threshold % TileMap.tileDrawSize);
		graphics.fillRect(0, 0, tools.Screen.width + 48, GameState.threshold + 48 + 24 - GameState.threshold % TileMap.tileDrawSize);
		try {
			map.loadMap(new StringBuffer().append("/script/map").append(GameState.mapId).append(".bin").toString());
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}


		TileMap.viewTileX = savedState[0];
		TileMap.viewTileY = savedState[1];
		TileMap.pixelOffsetX = savedState[2];
		TileMap.pixelOffsetY = savedState[3];
		hero = null;
		hero = new Sprite(null, Draw.loadImage("/game/hero.png"), 32, 48);
		hero.setPosition(savedState[4], savedState[5]);
		hero.setHitBox(3, 30, 22, 12);
		hero.setAnimation(null, 0);
		hero.setFrame(savedState[6]);
		pendingAction = 0;
		map.scrollColumn = 0;
		map.scrollRow = 0;
		map.paintStatic(graphics);	//缓冲区绘制地图
		return true;
	}

	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
		g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
	}

	/**
	 * 显示对话框
	 *
	 * @param skipStep
	 */
	private void showDialog(boolean skipStep) {

		dialogController.currentEvent = selectedActor;	//锁定对话对象
		// When handleApproach returns true, rewards are claimed and no other dialog is tried.
		// Otherwise an extra note may be shown, and the idle line is used only if nothing is open
		// yet.
		if (dialogController.handleApproach(hero, skipStep)) {
			dialogController.claimRewards();
			return;
		}
		if (dialogController.tryExtraDialog()) {
			dialogController.showPendingNote();
		}
		if (!dialogOpen) {
			dialogController.showIdleDialog();
		}
	}

	private void collectVisibleActors() {
		if (visibleActors != null) {
			visibleActors.removeAllElements();
		}

		//索引 51~...
		for (int i = 0; i < sceneData.npcsByName.size(); i++) {
			// Actors are fetched by the keys "51" upward, one per entry. For example, three
			// entries read "51", "52" and "53".
			selectedActor = (Monster) sceneData.npcsByName.get(Integer.toString(i + 51));

			// A defeated actor respawns after 500 frames, back at its origin with full cost.
			if (selectedActor.showEffect && ++selectedActor.effectFrame > 500) {
				selectedActor.behavior.cost = selectedActor.behavior.maxCost;
				selectedActor.prevX = selectedActor.originX;
				selectedActor.prevY = selectedActor.originY;
				selectedActor.y = selectedActor.originY;
				selectedActor.x = selectedActor.originX;
				selectedActor.showEffect = false;
				selectedActor.effectFrame = 0;
			}

			// Kept if not defeated, defeated 7 frames ago or less, or flashTimer is not -1. It
			// must also be a boss (type 200 and above) or lie within 48 pixels outside the screen.
			if ((!selectedActor.showEffect || selectedActor.effectFrame <= 7 || selectedActor.flashTimer != -1)
					&& (selectedActor.monsterType >= 200
					|| selectedActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) > -48
					&& selectedActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) < tools.Screen.height + 48
					&& selectedActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) > -48
					&& selectedActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) < tools.Screen.width + 48)) {

				// A marker is shown only on dialog actors (below 100) that have a pending note or
				// a completable extra.
				if (selectedActor.monsterType < 100 && (dialogController.hasPendingNote(selectedActor) || dialogController.hasCompletableExtra(selectedActor))) {
					selectedActor.showMarker = true;
				}
				else {
					selectedActor.showMarker = false;
				}


				// Insertion by y: the actor goes before the first entry with equal or greater y,
				// or before a type-3 entry, so type 3 actors gather at the end and draw on top.
				// For example, y 40 inserted into 10, 50 lands before 50.
				if (visibleActors.size() != 0) {
					int count = visibleActors.size();

					for (int j = 0; j < count; j++) {
						if (selectedActor.y <= ((Monster) visibleActors.elementAt(j)).y || ((Monster) visibleActors.elementAt(j)).monsterType == 3) {
							visibleActors.insertElementAt(selectedActor, j);
							break;
						}

						if (j == count - 1) {
							visibleActors.addElement(selectedActor);
						}
					}
					continue;
				}
				visibleActors.addElement(selectedActor);
			}
		}

		//按Y坐标插入屏幕内的投射物，移除屏幕外的
		cursorActor = (Monster) actorList.head;
		while (cursorActor != null) {
			if (cursorActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) > -48
					&& cursorActor.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) < tools.Screen.height + 48
					&& cursorActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) > -48
					&& cursorActor.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) < tools.Screen.width + 48) {

				if (visibleActors.size() != 0) {
					int count = visibleActors.size();
					for (int j = 0; j < count; j++) {
						// Projectiles also go before flagged actors, so flagged ones stay behind
						// them in list order.
						if (cursorActor.y <= ((Monster) visibleActors.elementAt(j)).y || ((Monster) visibleActors.elementAt(j)).monsterType == 3 || ((Monster) visibleActors.elementAt(j)).flagged) {
							visibleActors.insertElementAt(cursorActor, j);
							break;
						}

						if (j == count - 1) {
							visibleActors.addElement(cursorActor);
						}
					}
				} else {
					visibleActors.addElement(cursorActor);
				}
				cursorActor = (Monster) cursorActor.next;
				continue;
			}

			// Off-screen projectiles are dropped. The cursor is advanced before removal so the
			// walk continues.
			Monster prev = cursorActor;
			cursorActor = (Monster) cursorActor.next;
			actorList.remove(prev);
		}
	}


	/**
	 * Draws visibleActors on one side of the hero. inFront=false draws those at or above the hero's
	 * feet, and inFront=true those at or below. Kind 2 is drawn only behind the hero and kind 3 only
	 * in front.
	 */
	private void drawSprites(Graphics graphics, boolean inFront, Sprite player) {
		// Switches to world coordinates for the whole list; the matching translate at the end
		// restores the caller's origin.
		graphics.translate(-TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize), -TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize));

		for (int i = 0; i < visibleActors.size(); i++) {
			Monster monster = (Monster) visibleActors.elementAt(i);

			// Task status 7 pins the actor to frame 1.
			if (Draw.getTaskStatus(Integer.parseInt(monster.lastId)) == 7) {
				monster.setFrame(1);
			}

			if (Draw.getTaskStatus(Integer.parseInt(monster.lastId)) != 5 && monster.inPlay) {
				if (inFront) {
					if (monster.monsterType == 2) {
						continue;
					}
					// The depth test compares the actor's bottom (y + tile) with the hero's world
					// feet (y + 48). An actor exactly level with the hero passes both tests and is
					// drawn twice.
					if (monster.y + TileMap.tileDrawSize >= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48 || monster.monsterType == 3 || monster.flagged) {
						monster.paint(graphics);
					}
				} else {
					if (monster.monsterType == 3) {
						continue;
					}

					if (monster.y + TileMap.tileDrawSize <= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48 || monster.monsterType == 2) {
						monster.paint(graphics);
					}
				}

			} else {
				if (monster.monsterType == 5) {
					// An actor whose task status is 5 or that is out of play no longer draws. Type
					// 5 then sets its tile to blocking 1 and type 6 clears it to 0. The +1 skips
					// the border, so for example an actor at (48, 72) with 24-pixel tiles writes
					// row 4, column 3.
					map.triggerMap[monster.y / TileMap.tileDrawSize + 1][monster.x / TileMap.tileDrawSize + 1] = 1;
				} else if (monster.monsterType == 6) {
					map.triggerMap[monster.y / TileMap.tileDrawSize + 1][monster.x / TileMap.tileDrawSize + 1] = 0;
				}
			}


			//Boss模式附加绘制
			if (monster.monsterType >= 200 && monster.monsterType <= 204) {

				if (monster.monsterType == 201) {
					// During the spin, frames 12–17 draw bossImage frames 0–5. Before that the
					// wind-up alternates bossBearImage frames every two ticks, for example frame 0
					// at hitTimer 5, since 5 % 4 < 2.
					if (hitTimer > 0) {
						if (flashing) {
							if (bossImage != null) {
								if (inFront) {
									if (hitY + 8 + TileMap.tileDrawSize >= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48) {
										SpriteDraw.drawSpriteRow(graphics, bossImage, hitTimer - 12, 38, 30, hitX + 9, hitY + 8);
									}
								} else if (hitY + 8 + TileMap.tileDrawSize <= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48) {
									SpriteDraw.drawSpriteRow(graphics, bossImage, hitTimer - 12, 38, 30, hitX + 9, hitY + 8);
								}
							}
						} else if (bossBearImage != null) {
							if (inFront) {
								if (hitY + 6 + TileMap.tileDrawSize >= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48) {
									SpriteDraw.drawSpriteRow(graphics, bossBearImage, hitTimer % 4 < 2 ? 0 : 1, 29, 36, hitX + 13, hitY + 6);
								}
							} else if (hitY + 6 + TileMap.tileDrawSize <= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48) {
								SpriteDraw.drawSpriteRow(graphics, bossBearImage, hitTimer % 4 < 2 ? 0 : 1, 29, 36, hitX + 13, hitY + 6);
							}
						}
					}
				} else if (monster.monsterType == 202) {
					if (bulletGrid != null) {
						for (int col = 0; col < bulletGrid[0].length; col++) {
							if ((bulletGrid[0][col] != null) && bulletGrid[0][col].inPlay) {

								bulletGrid[0][col].paint(graphics);
							}
						}
					}
				} else if (monster.monsterType == 203) {

					if (bulletGrid != null) {
						for (int col = 0; col < bulletGrid[0].length; col++) {
							if ((bulletGrid[0][col] != null) && bulletGrid[0][col].inPlay) {

								bulletGrid[0][col].paint(graphics);
							}
						}
					}

					// Hearts are drawn while paused with a positive defaultSpeed, which
					// updateHeartBoss uses as their age counter.
					if (minions != null) {
						for (int j = 0; j < minions.length; j++) {
							if (minions[j] != null && minions[j].paused && minions[j].defaultSpeed > 0 && (inFront
									? minions[j].y + TileMap.tileDrawSize >= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48
									: minions[j].y + TileMap.tileDrawSize <= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48)) {
								minions[j].paint(graphics);
							}
						}
					}
				}
				else if (monster.monsterType == 200 && bulletGrid != null) {
					for (int row = 0; row < bulletGrid.length; row++) {
						for (int col = 0; col < bulletGrid[row].length; col++) {
							if (bulletGrid[row][col] != null && bulletGrid[row][col].inPlay && (inFront
									? bulletGrid[row][col].y + TileMap.tileDrawSize >= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48
									: bulletGrid[row][col].y + TileMap.tileDrawSize <= player.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 48)) {
								bulletGrid[row][col].paint(graphics);
							}
						}
					}
				}
			}
		}
		graphics.translate(TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize), TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize));
	}

	private void updateTitleScroll() {
		int width = Draw.font.stringWidth(GameScreen.placeNames[GameState.mapId]);

		// The banner opens 3 pixels per frame up to half the name's width, holds for 20 frames,
		// then closes. For example, width 80 needs 14 frames to open, since 42 ≥ 40 is clamped to
		// 40.
		if (fadeStage == 0) {
			textOffset += 3;
			if (textOffset >= width / 2) {
				textOffset = width / 2;
				fadeStage = 1;
				fadeTimer = 0;
				return;
			}
		} else if (fadeStage == 1) {
			++fadeTimer;

			if (fadeTimer < 20) {
				return;
			}
			fadeTimer = 0;
			fadeStage = 2;
		} else if (fadeStage == 2) {
			textOffset -= 3;
			if (textOffset > 0) {
				return;
			}
			textOffset = 0;
			fadeStage = 3;
		}
	}


	/**
	 * Contact with a monster of types 100–199. With neither rage nor a held direction the hero is
	 * not striking, and case 0 below applies the knock-back. The number shown is attack minus the
	 * monster's capacity, before any equipment bonus.
	 */
	private void handleActorContact(Monster monster) {

		if (!rageActive && pendingAction == 0) {
			attackPending = false;
		} else {
			if (monster.flashTimer < 0) {
				monster.flashTimer = 0;
			}

			monster.visible = true;
			attackPending = true;
			effects.add(new FloatingText(monster.x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + (monster.width / 2), monster.y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + TileMap.tileDrawSize - monster.height, elements.GameState.attack - monster.behavior.capacity));
		}

		// World-space gaps from hero to monster, using the monster's top and a point 11 pixels
		// into it. On a horizontal move, absY ≤ 4 counts as a square hit, and absX does the same
		// for vertical moves.
		int distY = (monster.y + TileMap.tileDrawSize - monster.height) - (hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize));
		int distX = (monster.x + 11) - (hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize));
		int absY = Math.abs(distY);
		int absX = Math.abs(distX);
		// In rage the monster is pushed one step along the hero's facing and takes a one-sided
		// mode 0 hit. If a wall stops it, the hero recoils one step instead.
		if (rageActive) {
			int heroMoved;
			switch (heroFacing) {
				case 0:
					monster.setAnimation(null, monster.facing + 4);
					monster.setFrame(3 + monster.facing * 4);
					monster.move(0, -hero.defaultSpeed);
					if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
						monster.move(0, hero.defaultSpeed);
						if (hero.y < tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, hero.defaultSpeed, 0, graphics)) {
							hero.move(0, hero.defaultSpeed);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, 0, hero.defaultSpeed);
					}
					monster.behavior.cost = resolveDamage(0, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
					engine.spawnDrops(hero.x + 16 + distX, hero.y - 8);
					break;
				case 1:
					monster.setAnimation(null, monster.facing + 4);
					monster.setFrame(3 + monster.facing * 4);
					monster.move(0, hero.defaultSpeed);
					if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
						monster.move(0, -hero.defaultSpeed);
						if (hero.y > tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, -hero.defaultSpeed, 0, graphics)) {
							hero.move(0, -hero.defaultSpeed);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, 0, -hero.defaultSpeed);
					}
					monster.behavior.cost = resolveDamage(0, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
					engine.spawnDrops(hero.x + 16 + distX, hero.y + 48);
					break;
				case 2:
					monster.setAnimation(null, monster.facing + 4);
					monster.setFrame(3 + monster.facing * 4);
					monster.move(-hero.defaultSpeed, 0);
					if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
						monster.move(hero.defaultSpeed, 0);
						if (hero.x < tools.Screen.centerX - 6 || !map.scroll(hero.defaultSpeed, 0, 0, graphics)) {
							hero.move(hero.defaultSpeed, 0);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, hero.defaultSpeed, 0);
					}
					monster.behavior.cost = resolveDamage(0, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
					engine.spawnDrops(hero.x - 16, hero.y + 16 + distY);
					break;
				case 3:
					monster.setAnimation(null, monster.facing + 4);
					monster.setFrame(3 + monster.facing * 4);
					monster.move(hero.defaultSpeed, 0);
					if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
						monster.move(-hero.defaultSpeed, 0);
						if (hero.x > tools.Screen.centerX - 6 || !map.scroll(-hero.defaultSpeed, 0, 0, graphics)) {
							hero.move(-hero.defaultSpeed, 0);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, -hero.defaultSpeed, 0);
					}
					monster.behavior.cost = resolveDamage(0, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
					engine.spawnDrops(hero.x + 48, hero.y + 16 + distY);
					break;
				default:
					return;
			}
			return;
		}

		int heroMoved;
		int damageMode;
		switch (pendingAction) {
			case -4:
				// Key -4 moves the hero right when unmirrored. A monster already to the hero's
				// left is behind the attack and knocks the hero back instead.
				if (monster.x < hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize)) {
					knockBack(monster);
					pendingAction = 0;
				} else {
					if (absY > 4) {
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(hero.defaultSpeed, 0);
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(-hero.defaultSpeed, 0);
							if (hero.x > tools.Screen.centerX - 6 || !map.scroll(-hero.defaultSpeed, 0, 0, graphics)) {
								hero.move(-hero.defaultSpeed, 0);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, -hero.defaultSpeed, 0);
						}
						damageMode = 0;
					} else {
						attackPending = false;
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(hero.defaultSpeed + 2, 0);
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(-(hero.defaultSpeed + 2), 0);
						}
						if (hero.x > tools.Screen.centerX - 6 || !map.scroll(-hero.defaultSpeed * 2, 0, 0, graphics)) {
							hero.move(-hero.defaultSpeed * 2, 0);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, -hero.defaultSpeed * 2, 0);
						hero.setAnimation(null, 0);
						hero.setFrame(19);
						pendingAction = 0;
						damageMode = 1;
					}
					monster.behavior.cost = resolveDamage(damageMode, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
				}
				engine.spawnDrops(hero.x + 48, hero.y + 16 + distY);
				break;
			case -3:
				if (monster.x > hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize)) {
					knockBack(monster);
					pendingAction = 0;
				} else {
					if (absY > 4) {
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(-hero.defaultSpeed, 0);
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(hero.defaultSpeed, 0);
							if (hero.x < tools.Screen.centerX - 6 || !map.scroll(hero.defaultSpeed, 0, 0, graphics)) {
								hero.move(hero.defaultSpeed, 0);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, hero.defaultSpeed, 0);
						}
						damageMode = 0;
					} else {
						attackPending = false;
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(-(hero.defaultSpeed + 2), 0);
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(hero.defaultSpeed + 2, 0);
						}
						if (hero.x < tools.Screen.centerX - 6 || !map.scroll(hero.defaultSpeed * 2, 0, 0, graphics)) {
							hero.move(hero.defaultSpeed * 2, 0);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, hero.defaultSpeed * 2, 0);
						hero.setAnimation(null, 0);
						hero.setFrame(14);
						pendingAction = 0;
						damageMode = 1;
					}
					monster.behavior.cost = resolveDamage(damageMode, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
				}
				engine.spawnDrops(hero.x - 16, hero.y + 16 + distY);
				break;
			case -2:
				if (monster.y + TileMap.tileDrawSize - monster.height < hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize)) {
					knockBack(monster);
					pendingAction = 0;
				} else {
					if (absX > 4) {
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(0, hero.defaultSpeed);
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(0, -hero.defaultSpeed);
							if (hero.y > tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, -hero.defaultSpeed, 0, graphics)) {
								hero.move(0, -hero.defaultSpeed);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, 0, -hero.defaultSpeed);
						}
						damageMode = 0;
					} else {
						attackPending = false;
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(0, hero.defaultSpeed + 2);
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(0, -(hero.defaultSpeed + 2));
						}
						if (hero.y > tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, -hero.defaultSpeed * 2, 0, graphics)) {
							hero.move(0, -hero.defaultSpeed * 2);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, 0, -hero.defaultSpeed * 2);
						hero.setAnimation(null, 0);
						hero.setFrame(9);
						pendingAction = 0;
						damageMode = 1;
					}
					monster.behavior.cost = resolveDamage(damageMode, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
				}
				engine.spawnDrops(hero.x + 16 + distX, hero.y + 48);
				break;
			case -1:
				if (monster.y + TileMap.tileDrawSize - monster.height > hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize)) {
					knockBack(monster);
					pendingAction = 0;
				} else {
					if (absX > 4) {
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(0, -hero.defaultSpeed);
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(0, hero.defaultSpeed);
							if (hero.y < tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, hero.defaultSpeed, 0, graphics)) {
								hero.move(0, hero.defaultSpeed);
								heroMoved = 1;
							} else {
								heroMoved = 0;
							}
							lastHit = checkHeroCollision(heroMoved, 0, hero.defaultSpeed);
						}
						damageMode = 0;
					} else {
						attackPending = false;
						monster.setAnimation(null, monster.facing + 4);
						monster.setFrame(3 + monster.facing * 4);
						monster.move(0, -(hero.defaultSpeed + 2));
						if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							monster.move(0, hero.defaultSpeed + 2);
						}
						if (hero.y < tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, hero.defaultSpeed * 2, 0, graphics)) {
							hero.move(0, hero.defaultSpeed * 2);
							heroMoved = 1;
						} else {
							heroMoved = 0;
						}
						lastHit = checkHeroCollision(heroMoved, 0, hero.defaultSpeed * 2);
						hero.setAnimation(null, 0);
						hero.setFrame(4);
						pendingAction = 0;
						damageMode = 1;
					}
					monster.behavior.cost = resolveDamage(damageMode, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
				}
				engine.spawnDrops(hero.x + 16 + distX, hero.y - 8);
				break;
			// Standing still, the monster knocks the hero back. A kill during that sets the
			// engine's start time.
			case 0:
				knockBack(monster);
				if (monster.behavior.cost <= 0) {
					engine.startTime = GameScreen.currentMillis();
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Shoves the hero one step in the monster's facing and moves the monster back by its own
	 * speed, undone if a wall blocks it. The hero shows the last frame of the opposite row (9, 4,
	 * 19, 14). Only the hero takes damage (mode 2).
	 */
	private void knockBack(Monster monster) {
		int heroMoved;
		switch (monster.facing) {
			case 0: {
				if (hero.y > tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, -hero.defaultSpeed, 0, graphics)) {
					hero.move(0, -hero.defaultSpeed);
					heroMoved = 1;
				} else {
					heroMoved = 0;
				}
				lastHit = checkHeroCollision(heroMoved, 0, -hero.defaultSpeed);
				monster.move(-monster.speedX, -monster.speedY);
				if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
					monster.move(monster.speedX, monster.speedY);
				}
				hero.setAnimation(null, 0);
				hero.setFrame(9);
				engine.spawnDrops(hero.x + 16, hero.y + 16);
				break;
			}
			case 1: {
				if (hero.y < tools.Screen.centerY - TileMap.tileDrawSize || !map.scroll(0, hero.defaultSpeed, 0, graphics)) {
					hero.move(0, hero.defaultSpeed);
					heroMoved = 1;
				} else {
					heroMoved = 0;
				}
				lastHit = checkHeroCollision(heroMoved, 0, hero.defaultSpeed);
				monster.move(-monster.speedX, -monster.speedY);
				if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
					monster.move(monster.speedX, monster.speedY);
				}
				hero.setAnimation(null, 0);
				hero.setFrame(4);
				engine.spawnDrops(hero.x + 16, hero.y);
				break;
			}
			case 2: {
				if (hero.x > tools.Screen.centerX - 6 || !map.scroll(-hero.defaultSpeed, 0, 0, graphics)) {
					hero.move(-hero.defaultSpeed, 0);
					heroMoved = 1;
				} else {
					heroMoved = 0;
				}
				lastHit = checkHeroCollision(heroMoved, -hero.defaultSpeed, 0);
				monster.move(-monster.speedX, -monster.speedY);
				if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
					monster.move(monster.speedX, monster.speedY);
				}
				hero.setAnimation(null, 0);
				hero.setFrame(19);
				engine.spawnDrops(hero.x + 16, hero.y + 10);
				break;
			}
			case 3: {
				if (hero.x < tools.Screen.centerX - 6 || !map.scroll(hero.defaultSpeed, 0, 0, graphics)) {
					hero.move(hero.defaultSpeed, 0);
					heroMoved = 1;
				} else {
					heroMoved = 0;
				}
				lastHit = checkHeroCollision(heroMoved, hero.defaultSpeed, 0);
				monster.move(-monster.speedX, -monster.speedY);
				if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
					monster.move(monster.speedX, monster.speedY);
				}
				hero.setAnimation(null, 0);
				hero.setFrame(14);
				engine.spawnDrops(hero.x, hero.y + 10);
				break;
			}
			default: {
				break;
			}
		}
		monster.behavior.cost = resolveDamage(2, monster.behavior.maxCost, monster.behavior.cost, elements.GameState.attack, elements.GameState.defence, monster.behavior.range, monster.behavior.capacity);
		attackPending = false;
	}

	private void onBulletHit(Monster boss, Monster bullet) {
		// Switches to the last frame of the hero's current row unless already there. For example,
		// frame 11 is in row 2, so it shows 14.
		if (hero.frameIndex % 5 != 4) {
			int row = hero.frameIndex / 5;
			hero.setAnimation(null, 0);
			hero.setFrame(4 + row * 5);
		}
		engine.spawnDrops(hero.x + 8, hero.y + 10);

		pendingAction = 0;
		// The bullet leaves play so it cannot hit again on the next frame.
		bullet.inPlay = false;
		boss.behavior.cost = resolveDamage(2, boss.behavior.maxCost, boss.behavior.cost, elements.GameState.attack, elements.GameState.defence, boss.behavior.range, boss.behavior.capacity);
	}


	/**
	 * Bear cycle: phase 0 walks 32 frames at speed 4, phase 1 charges while slowing, phase 2 rests
	 * 42 frames, and phase 3 starts a spin after 4 frames. A wall ends a walk early through
	 * moveBoss setting walkTicks to 32.
	 */
	private void updateBearBoss(Monster monster) {
		if (!monster.inPlay) {
			return;
		}
		switch (bossPhase) {
			case 0: {
				if (monster.walkTicks < 32) {
					setChaseSpeed(monster, 4);
					if (monster.walkTicks == 16) {
						pickDirection(monster);
						monster.setAnimation(null, monster.facing);
					}
					moveBoss(monster, 2);
				}
				if (++monster.walkTicks >= 32) {
					pickDirection(monster);
					monster.walkTicks = 0;
					bossPhase = 1;
					monster.setAnimation(null, 4);
					break;
				}
				break;
			}
			case 1: {
				// The charge runs at speed 8 for 16 frames, re-aiming every 4. It then moves every
				// other frame at speed 4, and finally on two of every three frames at speed 2.
				if (monster.walkTicks < 16) {
					setChaseSpeed(monster, 8);
					if (monster.walkTicks % 4 == 1) {
						pickDirection(monster);
					}
					moveBoss(monster, 2);
				} else if (monster.walkTicks >= 16 && monster.walkTicks < 24) {
					setChaseSpeed(monster, 4);
					if (monster.walkTicks % 2 == 0) {
						pickDirection(monster);
						moveBoss(monster, 2);
					}
				} else if (monster.walkTicks >= 24 && monster.walkTicks < 32) {
					setChaseSpeed(monster, 2);
					if (monster.walkTicks % 3 < 2) {
						pickDirection(monster);
						moveBoss(monster, 2);
					}
				}
				if (++monster.walkTicks >= 32) {
					monster.setAnimation(null, 5);
					monster.walkTicks = 0;
					bossPhase = 2;
					break;
				}
				break;
			}
			case 2: {
				if (++monster.walkTicks >= 42) {
					monster.setAnimation(null, 1);
					bossPhase = 3;
					monster.walkTicks = 0;
					break;
				}
				break;
			}
			case 3: {
				if (++monster.walkTicks >= 4) {
					// The spin is fixed where the bear stands. minions[0] becomes its hitbox, so
					// this needs the slot created for map 12.
					hitX = monster.x;
					hitY = monster.y - 40;
					pickDirection(monster);
					monster.setAnimation(null, monster.facing);
					hitTimer = 1;
					minions[0] = null;
					minions[0] = new Sprite(null, bossImage, 38, 30);
					minions[0].setPosition(hitX + 9, hitY + 8);
					minions[0].setHitBox(0, 0, 48, 40);
					monster.walkTicks = 0;
					bossPhase = 0;
				}
				break;
			}
		}
		updateSpin();
	}

	/**
	 * Bull boss: wanders 72 frames, pauses 8, then fires one of four bullet waves with equal odds.
	 * walkTicks restarts at 3, so the next wander is slightly shorter.
	 */
	private void updateBullBoss(Monster monster) {
		if (!monster.inPlay) {
			return;
		}
		switch (bossPhase) {
			case 0: {
				if (monster.walkTicks < 72) {
					if (monster.walkTicks % 16 == 1) {
						pickDirection(monster);
						monster.setAnimation(null, monster.facing);
					}
					setChaseSpeed(monster, 4);
					moveBoss(monster, 3);
				}
				if (++monster.walkTicks >= 72) {
					pickDirection(monster);
					monster.walkTicks = 0;
					bossPhase = 1;
					monster.setAnimation(null, 4);
					break;
				}
				break;
			}
			case 1: {
				if (++monster.walkTicks >= 8) {
					// Rolls below 25, 25–49, 50–74 and the rest pick patterns 0 to 3.
					int roll = Draw.randomInt(100);
					int pattern;
					if (roll < 25) {
						pattern = 0;
					} else if (roll >= 25 && roll < 50) {
						pattern = 1;
					} else if (roll >= 50 && roll < 75) {
						pattern = 2;
					} else {
						pattern = 3;
					}
					hitTimer = 1;
					hitX = monster.x;
					hitY = monster.y - 40;

					spawnBulletWave(monster, pattern);
					pickDirection(monster);
					monster.setAnimation(null, monster.facing);
					monster.walkTicks = 3;
					bossPhase = 0;
				}
				break;
			}
		}
		// Moves the active row-0 bullets. One that reaches a trigger tile leaves a spark and frees
		// its slot.
		if (bulletGrid != null) {
			for (int i = 0; i < bulletGrid[0].length; i++) {
				if ((bulletGrid[0][i] != null) && bulletGrid[0][i].inPlay) {
					bulletGrid[0][i].move(bulletGrid[0][i].speedX, bulletGrid[0][i].speedY);
					if (bulletGrid[0][i].findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 48) != 0) {
						engine.spawnDrops(bulletGrid[0][i].x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + 4, bulletGrid[0][i].y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + 32);
						bulletGrid[0][i].inPlay = false;
						bulletGrid[0][i] = null;
					}
				}
			}
		}
	}

	/**
	 * Heart cycle: walk 48 frames, then after 4 more either fire a bullet wave or spawn a heart.
	 * Hearts mirror the controls when they touch the hero.
	 */
	private void updateHeartBoss(Monster monster) {
		if (!monster.inPlay) {
			return;
		}
		int randomValue;
		switch (bossPhase) {
			case 0: {
				if (monster.walkTicks < 48) {
					if (monster.walkTicks % 16 == 1) {
						pickDirection(monster);
						monster.setAnimation(null, monster.facing);
						monster.setHitBox(3, 26, 32, 28);
					}
					setChaseSpeed(monster, 4);
					moveBoss(monster, 3);
				}
				if (++monster.walkTicks >= 48) {
					hitTimer = 0;
					pickDirection(monster);
					monster.walkTicks = 0;
					bossPhase = 1;
					monster.setAnimation(null, 4);
					break;
				}
				break;
			}
			case 1: {
				if (++monster.walkTicks >= 4) {
					// The roll is passed on, so only values below 70 reach chooseBulletWave. For
					// example, a roll of 50 falls in 45–59 and picks pattern 2.
					if ((randomValue = Draw.randomInt(100)) < 70) {
						hitTimer = 0;
						chooseBulletWave(monster, randomValue);
					} else if (minions != null) {
						for (int i = 0; i < minions.length; i++) {
							if (minions[i] != null) {
								continue;
							}
							minions[i] = new Sprite(null, heartImage, 16, 16);
							minions[i].setPosition(monster.x + 8, monster.y - 8);
							minions[i].setHitBox(0, 0, 16, 16);
							minions[i].defaultSpeed = 1;
							minions[i].paused = true;

							break;
						}
					}
					pickDirection(monster);

					monster.setAnimation(null, monster.facing);
					monster.walkTicks = 3;
					bossPhase = 0;
				}
				break;
			}
		}
		if (bulletGrid != null) {
			for (int i = 0; i < bulletGrid[0].length; i++) {
				if ((bulletGrid[0][i] != null) && bulletGrid[0][i].inPlay) {
					bulletGrid[0][i].move(bulletGrid[0][i].speedX, bulletGrid[0][i].speedY);
					if (bulletGrid[0][i].findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 48) != 0) {
						engine.spawnDrops(bulletGrid[0][i].x - TileMap.pixelOffsetX - (TileMap.viewTileX * TileMap.tileDrawSize) + 4, bulletGrid[0][i].y - TileMap.pixelOffsetY - (TileMap.viewTileY * TileMap.tileDrawSize) + 32);
						bulletGrid[0][i].inPlay = false;
						bulletGrid[0][i] = null;
					}
				}
			}
		}
		if (minions != null) {
			for (int i = 0; i < minions.length; i++) {
				if ((minions[i] != null) && minions[i].defaultSpeed > 0) {
					if (minions[i].paused) {
						// defaultSpeed doubles as a heart's age: it starts at 1, and at 150 the
						// heart is removed.
						if (++minions[i].defaultSpeed >= 150) {
							minions[i].defaultSpeed = 0;
							minions[i].paused = false;
							minions[i].releaseResources();
							minions[i] = null;
							continue;
						}
					}
					// A heart touching the hero is consumed, starts the 50-frame mirror, and flips
					// the walk animation to the opposite of the held key.
					if (minions[i].collidesWithOffset(hero, TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize) + 24, TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) - 8)) {
						minions[i].defaultSpeed = 0;
						minions[i].paused = false;
						minions[i].releaseResources();
						minions[i] = null;
						mirrorTimer = 0;
						controlsMirrored = true;
						if (pendingAction == -1) {
							hero.setAnimation(Sprite.deathFrameTable[1], 0);
						} else if (pendingAction == -2) {
							hero.setAnimation(Sprite.deathFrameTable[0], 0);
						} else if (pendingAction == -3) {
							hero.setAnimation(Sprite.deathFrameTable[3], 0);
						} else if (pendingAction == -4) {
							hero.setAnimation(Sprite.deathFrameTable[2], 0);
						}
					}
				}
			}
		}
	}


	/**
	 * Advances the spin once per bear update. Frames 12–17 flash, at exactly 15 a hitbox overlap
	 * costs the hero 10 health once, and at 18 the spin ends.
	 */
	private final void updateSpin() {
		if (hitTimer <= 0) {
			return;
		}
		++hitTimer;
		if (hitTimer >= 12 && hitTimer < 18) {
			flashing = true;
			if (hitTimer == 15 && minions[0] != null && minions[0].collidesWithOffset(hero, TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize), TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize))) {
				elements.GameState.bonusC = 10;
				elements.GameState.currentHealth -= elements.GameState.bonusC;
			}
		} else if (hitTimer >= 18) {
			flashing = false;
			hitTimer = 0;
		}
	}

	/**
	 * prevX and prevY hold the target stored by the last setChaseSpeed. Rolls below 50 pick the
	 * vertical axis, facing down when the target is lower (y grows downward); the rest pick the
	 * horizontal axis.
	 */
	private static void pickDirection(Monster monster) {
		int roll = Draw.randomInt(100);
		if (roll < 50) {
			if (monster.y < monster.prevY) {
				monster.facing = 1;
			} else {
				monster.facing = 0;
			}
		} else if (monster.x < monster.prevX) {
			monster.facing = 3;
		} else {
			monster.facing = 2;
		}
	}


	/**
	 * Sets the speed on the facing's axis and zeroes the other, then stores the hero's world feet
	 * (28 below its top) as the next chase target. When GameScreen.verifyHash1 returns true
	 * nothing is changed.
	 */
	private final void setChaseSpeed(Monster monster, int speed) {
		if (GameScreen.verifyHash1()) {
			return;
		}
		switch (monster.facing) {
			case 0: {
				monster.speedX = 0;
				monster.speedY = -speed;
				break;
			}
			case 1: {
				monster.speedX = 0;
				monster.speedY = speed;
				break;
			}
			case 2: {
				monster.speedX = -speed;
				monster.speedY = 0;
				break;
			}
			case 3: {
				monster.speedX = speed;
				monster.speedY = 0;
				break;
			}
		}
		monster.prevX = hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * TileMap.tileDrawSize);
		monster.prevY = hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * TileMap.tileDrawSize) + 28;
	}

	/**
	 * On hitting a wall the boss turns around (0↔1, 2↔3). walkTicks is set to the phase limit
	 * for that boss (32 or 48), which ends the current wander.
	 */
	private final void moveBoss(Monster monster, int limitKind) {
		monster.nextFrame();
		monster.move(monster.speedX, monster.speedY);
		if (monster.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
			monster.move(-monster.speedX, -monster.speedY);
			// A blocked boss reverses on the same axis: ++ turns 0 into 1 and 2 into 3, and --
			// does the opposite.
			if (monster.facing == 0 || monster.facing == 2) {
				++monster.facing;
			} else if (monster.facing == 1 || monster.facing == 3) {
				--monster.facing;
			}
			switch (limitKind) {
				case 2: {
					monster.walkTicks = 32;
					break;
				}
				case 3: {
					monster.walkTicks = 48;
					break;
				}
			}
		}
	}


	/**
	 * Splits the roll as below 20, 20–44, 45–59 and 60 or more into patterns 0–3. Nothing is
	 * spawned when GameScreen.verifyHash0 returns true.
	 */
	private final void chooseBulletWave(Monster monster, int roll) {
		if (GameScreen.verifyHash0()) {
			return;
		}
		int pattern;
		if (roll < 20) {
			pattern = 0;
		} else if (roll >= 20 && roll < 45) {
			pattern = 1;
		} else if (roll >= 45 && roll < 60) {
			pattern = 2;
		} else {
			pattern = 3;
		}
		spawnBulletWave(monster, pattern);
	}

	/**
	 * Replaces any earlier wave. Pattern 0 makes 8 bullets, 1 makes 16, and 2 and 3 make 9. All
	 * start at the boss's x + 6, y - 12.
	 */
	private final void spawnBulletWave(Monster monster, int pattern) {
		bulletGrid = null;
		switch (pattern) {
			case 0: {
				bulletGrid = new Monster[1][8];
				break;
			}
			case 1: {
				bulletGrid = new Monster[1][16];
				break;
			}
			case 2:
			case 3: {
				bulletGrid = new Monster[1][9];
				break;
			}
		}
		for (int i = 0; i < bulletGrid[0].length; i++) {
			bulletGrid[0][i] = new Monster(null, bossImage, 8, 8);
			bulletGrid[0][i].inPlay = true;
			if (pattern != 2 && pattern != 3) {
				if (i == 0) {
					Draw.randomInt(100);
				}

				// The first eight bullets fly at speed 4 with diagonal speed 3. Pattern 1's second
				// eight fly at speed 6 with diagonal speed 4.
				if (i < 8) {
					placeBulletRow(i, 4, pattern);
				} else {
					placeBulletRow(i, 6, pattern);
				}
			} else {
				placeBulletRow(i, 4, pattern);
			}
			bulletGrid[0][i].setPosition(monster.x + 6, monster.y - 12);
			bulletGrid[0][i].setHitBox(0, 0, 8, 8);
		}
	}

	private final void placeBulletRow(int index, int speed, int pattern) {
		// Diagonals are slowed so they keep pace with straight shots: speed 4 gives 3, and 6 or 8
		// give speed minus 2.
		int diagonalSpeed = 0;
		if (pattern != 2 && pattern != 3) {
			if (speed == 4) {
				diagonalSpeed = speed - 1;
			} else if (speed == 6 || speed == 8) {
				diagonalSpeed = speed - 2;
			}
			placeBullet(index, speed, diagonalSpeed);
			return;
		}
		placeBulletSet(index, pattern);
	}

	/**
	 * Bullet index and index+8 share a direction. Orthogonal bullets move at full speed and diagonal
	 * ones at the reduced speed on both axes.
	 */
	private final void placeBullet(int index, int speed, int diagonalSpeed) {
		switch (index) {
			case 0:
			case 8: {
				bulletGrid[0][index].speedY = -speed;
				bulletGrid[0][index].speedX = 0;
				break;
			}
			case 1:
			case 9: {
				bulletGrid[0][index].speedY = speed;
				bulletGrid[0][index].speedX = 0;
				break;
			}
			case 2:
			case 10: {
				bulletGrid[0][index].speedY = 0;
				bulletGrid[0][index].speedX = -speed;
				break;
			}
			case 3:
			case 11: {
				bulletGrid[0][index].speedY = 0;
				bulletGrid[0][index].speedX = speed;
				break;
			}

			case 4:
			case 12: {
				bulletGrid[0][index].speedY = -diagonalSpeed;
				bulletGrid[0][index].speedX = -diagonalSpeed;
				break;
			}
			case 5:
			case 13: {
				bulletGrid[0][index].speedY = -diagonalSpeed;
				bulletGrid[0][index].speedX = diagonalSpeed;
				break;
			}
			case 6:
			case 14: {
				bulletGrid[0][index].speedY = diagonalSpeed;
				bulletGrid[0][index].speedX = -diagonalSpeed;
				break;
			}
			case 7:
			case 15: {
				bulletGrid[0][index].speedY = diagonalSpeed;
				bulletGrid[0][index].speedX = diagonalSpeed;
			}
		}
	}

	/**
	 * Nine-bullet fans: index 0 flies left, index 8 right, and 1–7 sweep between them. Pattern 2
	 * bends the fan upward and pattern 3 mirrors it downward.
	 */
	private final void placeBulletSet(int index, int pattern) {
		if (pattern == 2) {
			switch (index) {
				case 0: {
					bulletGrid[0][index].speedX = -8;
					bulletGrid[0][index].speedY = 0;
					break;
				}
				case 8: {
					bulletGrid[0][index].speedX = 8;
					bulletGrid[0][index].speedY = 0;
					break;
				}
				case 1: {
					bulletGrid[0][index].speedX = -7;
					bulletGrid[0][index].speedY = -3;
					break;
				}
				case 2: {
					bulletGrid[0][index].speedX = -6;
					bulletGrid[0][index].speedY = -6;
					break;
				}
				case 3: {
					bulletGrid[0][index].speedX = -5;
					bulletGrid[0][index].speedY = -9;
					break;
				}
				case 4: {
					bulletGrid[0][index].speedX = 0;
					bulletGrid[0][index].speedY = -8;
					break;
				}
				case 5: {
					bulletGrid[0][index].speedX = 5;
					bulletGrid[0][index].speedY = -9;
					break;
				}
				case 6: {
					bulletGrid[0][index].speedX = 6;
					bulletGrid[0][index].speedY = -6;
					break;
				}
				case 7: {
					bulletGrid[0][index].speedX = 7;
					bulletGrid[0][index].speedY = -3;
				}
			}
		} else if (pattern == 3) {
			switch (index) {
				case 0: {
					bulletGrid[0][index].speedX = -8;
					bulletGrid[0][index].speedY = 0;
					break;
				}
				case 8: {
					bulletGrid[0][index].speedX = 8;
					bulletGrid[0][index].speedY = 0;
					break;
				}
				case 1: {
					bulletGrid[0][index].speedX = -7;
					bulletGrid[0][index].speedY = 3;
					break;
				}
				case 2: {
					bulletGrid[0][index].speedX = -6;
					bulletGrid[0][index].speedY = 6;
					break;
				}
				case 3: {
					bulletGrid[0][index].speedX = -5;
					bulletGrid[0][index].speedY = 9;
					break;
				}
				case 4: {
					bulletGrid[0][index].speedX = 0;
					bulletGrid[0][index].speedY = 8;
					break;
				}
				case 5: {
					bulletGrid[0][index].speedX = 5;
					bulletGrid[0][index].speedY = 9;
					break;
				}
				case 6: {
					bulletGrid[0][index].speedX = 6;
					bulletGrid[0][index].speedY = 6;
					break;
				}
				case 7: {
					bulletGrid[0][index].speedX = 7;
					bulletGrid[0][index].speedY = 3;
				}
			}
		}
	}

	/**
	 * Cannon boss. Its grid is built on the first update while in play and zidanImage is null, and
	 * a defeat clears zidanImage so the grid can be built again. Only row 0's homing shell starts
	 * active.
	 */
	private void updateCannonBoss(Monster boss) {
		if (boss.inPlay && zidanImage == null) {
			zidanImage = Draw.loadImage("/game/zidan.png");
			bulletGrid = null;
			bulletGrid = new Monster[5][5];
			for (int row = 0; row < bulletGrid.length; row++) {
				for (int col = 0; col < bulletGrid[row].length; col++) {
					if (col != 0) {
						bulletGrid[row][col] = new Monster(null, zidanImage, 8, 8);
					} else {
						bulletGrid[row][col] = new Monster(null, zidanImage, 16, 16);
					}
					bulletGrid[row][col].setPosition(boss.x + 60, boss.y);
					bulletGrid[row][col].setHitBox(3, 20, 10, 10);
					bulletGrid[row][col].setAnimation(null, 0);
					if (col != 0) {
						bulletGrid[row][col].inPlay = false;
						bulletGrid[row][col].shouldDraw = false;
						// Fragments fly straight at speed 8 once launched: column 1 up, 2 down, 3
						// left, 4 right.
						switch (col) {
							case 1:
								bulletGrid[row][col].speedX = 0;
								bulletGrid[row][col].speedY = -8;
								break;
							case 2:
								bulletGrid[row][col].speedX = 0;
								bulletGrid[row][col].speedY = 8;
								break;
							case 3:
								bulletGrid[row][col].speedY = 0;
								bulletGrid[row][col].speedX = -8;
								break;
							case 4:
								bulletGrid[row][col].speedY = 0;
								bulletGrid[row][col].speedX = 8;
						}
					} else if (row == 0) {
						bulletGrid[row][col].shouldDraw = true;
						bulletGrid[row][col].inPlay = true;
					}
					// The target is the hero's world feet at launch time. Here the tile size is
					// written as 24 rather than read from TileMap.tileDrawSize.
					bulletGrid[row][col].prevX = hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * 24);
					bulletGrid[row][col].prevY = hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * 24) + 28;
				}
			}
			bulletTimer = 0;
		}
		if (bulletGrid != null) {
			for (int i = 0; i < bulletGrid.length; i++) {
				for (int j = 0; j < bulletGrid[i].length; j++) {
					if (bulletGrid[i][j].shouldDraw && bulletGrid[i][j].inPlay) {
						// 追踪弹到达目标后分裂为四个方向
						if ((bulletGrid[i][j].y + 28 >= bulletGrid[i][j].prevY || bulletGrid[i][j].x >= bulletGrid[i][j].prevX && bulletGrid[i][j].x <= bulletGrid[i][j].prevX + 16)) {
							bulletGrid[i][j].inPlay = false;
							for (int k = 1; k < bulletGrid[i].length; k++) {
								bulletGrid[i][k].setPosition(bulletGrid[i][j].x, bulletGrid[i][j].y);
								bulletGrid[i][k].inPlay = true;
							}
						}
						// The shell steers toward its target at 8 pixels per axis. Once its y + 28
						// reaches the target or its x falls within 16 pixels, it stops and its
						// four fragments launch from its position.
						if (bulletGrid[i][j].y + 16 < bulletGrid[i][j].prevY) {
							bulletGrid[i][j].speedY = 8;
						} else {
							bulletGrid[i][j].speedY = -8;
						}
						if (bulletGrid[i][j].x > bulletGrid[i][j].prevX) {
							bulletGrid[i][j].speedX = -8;
						} else if (bulletGrid[i][j].x < bulletGrid[i][j].prevX) {
							bulletGrid[i][j].speedX = 8;
						}
					}
					if (bulletGrid[i][j].inPlay) {
						bulletGrid[i][j].move(bulletGrid[i][j].speedX, bulletGrid[i][j].speedY);
						if (bulletGrid[i][j].findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
							bulletGrid[i][j].inPlay = false;
						}
						bulletGrid[i][j].nextFrame();
					}
				}
			}
		}
		// On a wall the boss returns to its spot and tests a reversed x step. If that is also
		// blocked it flips vertical speed, otherwise horizontal, so it only changes course this
		// frame.
		boss.move(boss.speedX, boss.speedY);
		if (boss.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
			boss.move(-boss.speedX, -boss.speedY);
			boss.move(-boss.speedX, boss.speedY);
			if (boss.findTileCollision(map.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
				boss.move(boss.speedX, -boss.speedY);
				boss.speedY = -boss.speedY;
			} else {
				boss.move(boss.speedX, -boss.speedY);
				boss.speedX = -boss.speedX;
			}
		}
		boss.nextFrame();
		// Loops the boss through frames 0–2.
		if (boss.frameIndex >= 3) {
			boss.setFrame(0);
		}
		++bulletTimer;
		// Every 5 frames, the first row whose shell and first fragment are both idle relaunches
		// toward the hero's current spot. At most one row relaunches per call.
		if (bulletTimer % 5 == 0 && bulletGrid != null) {
			for (int i = 0; i < bulletGrid.length; i++) {
				if (!bulletGrid[i][0].inPlay && !bulletGrid[i][1].inPlay) {
					bulletGrid[i][0].setPosition(boss.x + 60, boss.y);
					bulletGrid[i][0].shouldDraw = true;
					bulletGrid[i][0].inPlay = true;
					bulletGrid[i][0].prevX = hero.x + TileMap.pixelOffsetX + (TileMap.viewTileX * 24);
					bulletGrid[i][0].prevY = hero.y + TileMap.pixelOffsetY + (TileMap.viewTileY * 24) + 28;
					return;
				}
			}
		}
	}

	/**
	 * Damage from a player projectile: (attack - defence) * 4/5, at least 1. For example 30 - 10 =
	 * 20 gives 16. equippedItems[2] of 62 raises attack by a fifth and 63 lowers it by a fifth.
	 */
	private int projectileDamage(int maxHp, int heroAttack, int enemyDefence, int hp) {

		// Sets the HUD to mode 1 for 10 frames to show the hit.
		engine.hudPanel.panelMode = 1;
		engine.hudPanel.modeTimer = 10;

		if (elements.GameState.equippedItems[2] == 62) {
			heroAttack = heroAttack + heroAttack / 5;
		} else if (elements.GameState.equippedItems[2] == 63) {
			heroAttack = heroAttack - heroAttack / 5;
		}

		if (heroAttack <= enemyDefence) {
			elements.GameState.lastDamage = 1;
		} else {
			// Subtraction binds tighter than <<, so this is (attack - defence) * 4 / 5.
			elements.GameState.lastDamage = (heroAttack - enemyDefence << 2) / 5;
		}

		elements.GameState.targetHp = elements.GameState.applyDamage(maxHp, hp, elements.GameState.lastDamage);
		return elements.GameState.targetHp;
	}

	//计算伤害
	private int resolveDamage(int damageMode, int maxHp, int hp, int heroAttack, int heroDefence, int enemyAttack, int enemyDefence) {

		engine.hudPanel.panelMode = 1;
		engine.hudPanel.modeTimer = 10;
		// A hit taken while standing clears the engine's start time.
		if (pendingAction == 0) {
			engine.startTime = 0L;
		}

		// 62、63 调整攻防
		if (elements.GameState.equippedItems[2] == 62) {
			heroAttack = heroAttack + heroAttack / 5;

			heroDefence = heroDefence - heroDefence / 5;
		} else if (elements.GameState.equippedItems[2] == 63) {
			heroAttack = heroAttack - heroAttack / 5;

			heroDefence = heroDefence + heroDefence / 5;
		}

		if (damageMode == 0) {

			// Every 11th mode-0 hit raises engine.rageCount. At 6 it starts rageActive for 60 frames.
			// Layout 11 never does this.
			if (!rageActive && GameState.mapId != 11 && rageTimer++ == 10) {
				rageTimer = 0;
				if (++engine.rageCount == 6) {
					rageTimer = 60;
					rageActive = true;
				}
			}

			int enemyDamage = heroAttack - enemyDefence;
			if (enemyDamage <= 0) {
				enemyDamage = 1;
			}

			elements.GameState.lastDamage = enemyDamage;
			elements.GameState.targetHp = elements.GameState.applyDamage(maxHp, hp, enemyDamage);

		} else if (damageMode == 1) {

			int heroDamage = enemyAttack - heroDefence;
			int enemyDamage = heroAttack - enemyDefence;

			if (heroDamage <= 0) {
				heroDamage = 1;
			}

			elements.GameState.currentHealth -= heroDamage;
			elements.GameState.bonusC = heroDamage;

			if (enemyDamage <= 0) {
				enemyDamage = 1;
			}
			elements.GameState.lastDamage = enemyDamage;
			elements.GameState.targetHp = elements.GameState.applyDamage(maxHp, hp, enemyDamage);

		} else if (damageMode == 2) {
			// The hero's loss is at least 1. The enemy is passed 0 damage, so its HP goes through
			// applyDamage with no hit.
			int heroDamage = enemyAttack - heroDefence;
			if (heroDamage <= 0) {
				heroDamage = 1;
			}

			elements.GameState.currentHealth -= heroDamage;
			elements.GameState.bonusC = heroDamage;
			elements.GameState.lastDamage = 0;
			elements.GameState.targetHp = elements.GameState.applyDamage(maxHp, hp, 0);
		}
		return elements.GameState.targetHp;
	}

	/**
	 * Pointer input is ignored on this screen.
	 */
	public final void onPointer(int x, int y) {
	}

}
