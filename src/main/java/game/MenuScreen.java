/*
 * Runs the in-game pause menu: four tabs (equipment slots, the ControlPad panel, the UpgradeScreen
 * and a list of seven menu labels) that draw every frame, tick the active sub-screen and route
 * keys. The static screenState picks which sub-screen owns paint, tick and key handling, and
 * selectedTab picks what is shown while screenState is 0. The constructor loads the UI images,
 * sets the layout from the screen size and builds the UpgradeScreen, SkillTable and ControlPad.
 * EquipMenu and MainScreen are built only when their tab is confirmed. Key -7 hands control back
 * by setting GameScreen.state to 0, and release drops every image and sub-screen.
 */
package game;

import elements.GarbageCollector;
import elements.ItemTable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Incremented on every tick; handleKey ignores keys until it reaches 4 and then resets it to
     * 0, so accepted keys are at least four ticks apart.
     */
    public int tickCount = 0; // 主循环计数器
    public abcd.GameCanvas app = null; // 游戏主类
    public GameScreen gameScreen = null; // 游戏画布
    private EquipMenu subScreen = null; // 子界面
    private ControlPad infoPanel = null; // 选项卡1的面板
    public UpgradeScreen inventory = null; // 进度信息面板
    public SkillTable tables = null; // 技能表
    public MainScreen helpPanel = null; // 帮助面板
    /**
     * Static, so every MenuScreen shares it. For value 2, paint draws only the background and
     * tabs, and tick and handleKey do nothing.
     */
    public static int screenState = 0; // 当前界面状态（0:主界面 1:子菜单 3:进度面板 4:帮助面板）
    /**
     * Ranges 0 to 3 and wraps in handleCommand. In paint, 0 shows the equipment slots, 1 the
     * ControlPad, 2 the UpgradeScreen and 3 the seven menu labels.
     */
    public int selectedTab = 0; // 当前选中的选项卡
    public Image[] images = null;
    public String[] menuLabels = {"任务日志", "存储游戏", "读取进度", "游戏帮助", "声音设置", "离开游戏", "返回游戏"};
    /**
     * Drawn in place of row 4 of menuLabels when abcd.GameState.hasDashTag is set.
     */
    public String soundLabel = "声音  无";
    public int labelX = 90;
    public int labelOffsetY = (30 - tools.Draw.fontHeight) >> 1;
    public GarbageCollector overlay = null;
    public Vector pendingEvents = null;
    public int[][] equipSlots = {{-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}};
    public int[] slotIndex = {0, 0};
    public int[] slotOffset = {0, 0};
    public int panelX = 0; // 面板布局参数
    public int panelY = 0;
    public int rowHeight = 30;
    public int yOffset = 0;
    /**
     * Fallback text for a slot whose equippedItems entry is -1.
     */
    public String[] slotNames = {"武器 空", "防具 空", "首饰 空", "技能 空"};
    /**
     * Last argument to drawPanel for the panels; initLayout sets it to 17 on 176-wide screens and
     * 21 otherwise.
     */
    public int frameBase = 21;
    private byte[][] tileLayer0 = null;
    private byte[][] tileLayer1 = null;
    private byte[][] tileLayer2 = null;
    private byte[][] tileLayer3 = null;
    public tools.GameScreen resources = null;

    MenuScreen(abcd.GameCanvas app, GameScreen gameScreen) {
        this.app = app;
        this.gameScreen = gameScreen;
        // Images are loaded before initLayout runs, and System.gc runs between the two steps.
        loadImages();
        System.gc();
        initLayout();
        // EquipMenu and MainScreen are not built here; handleCommand creates them when their tab
        // is confirmed.
        this.inventory = new UpgradeScreen(this);
        this.tables = new SkillTable();
        this.infoPanel = new ControlPad(this);
    }

    /**
     * 初始化菜单UI布局
     */
    private void initLayout() {
        //初始化面板状态
        screenState = 0;
        selectedTab = 0;
        loadTiles();
        //根据屏幕大小调整布局参数和偏移量
        this.yOffset = (tools.Screen.height < 208) ? tools.Screen.height - 208 : (tools.Screen.height == 220) ? 12 : 0;
        // Widths 176 and 208 share one compact layout, and only that layout adds yOffset to panelY
        // (12 at height 220). Any other size except 240x320 keeps the field defaults: panelX 0,
        // panelY 0, rowHeight 30, labelX 90.
        if (tools.Screen.width == 176 || tools.Screen.width == 208) {
            this.panelX = 48;
            this.panelY = 8;
            this.panelY += (tools.Screen.height == 220) ? this.yOffset : 0;
            this.rowHeight = 27;
            this.labelX = 56;
        } else if (tools.Screen.width == 240 && tools.Screen.height == 320) {
            this.panelX = 96;
            this.panelY = 40;
            this.rowHeight = 30;
            this.labelX = 102;
        }
        //根据屏幕宽度确定面板边框参数
        this.frameBase = (tools.Screen.width == 176) ? 17 : 21;
        // Centres text vertically in a 28-pixel row, overriding the field initializer's 30; with a
        // font height of 16 this gives (28 - 16) >> 1 = 6.
        this.labelOffsetY = (28 - tools.Draw.fontHeight) >> 1;
    }

    /**
     * 加载UI素材图片资源
     */
    private void loadImages() {
        images = null;
        // 22 slots. Slots 0 to 20 load from /ui/ui<i>.png except 8 and 18, which stay null, and
        // slot 21 loads from /ui/12.png.
        this.images = new Image[22];
        for (int i = 0; i < 21; i++) {
            if (i != 18 && i != 8) {
                this.images[i] = tools.Draw.loadImage("/ui/ui" + i + ".png");
            }
        }
        images[21] = tools.Draw.loadImage("/ui/12.png");
    }

    /**
     * 绘制菜单界面
     * 根据不同的界面状态调用对应的绘制方法
     */
    public final void paint(Graphics g) {
        //clearScreen
        g.setColor(0x92918c);
        // Clears a fixed 240x320 area whatever the screen size.
        g.fillRect(0, 0, 240, 320);
        //drawBackground
        if (tools.Screen.width == 240) {
            // On 240-wide screens, GameScreen's first HUD panel image is drawn at its topY beneath
            // the menu.
            g.drawImage(gameScreen.hudPanel.images[0], 0, gameScreen.hudPanel.topY, 0x14);
        }
        g.setFont(tools.Draw.font);
        //drawUI
        paintTabs(g); // 绘制选项卡
        //drawSubScreen
        switch (screenState) {
            case 0:
                switch (selectedTab) {
                    case 0:
                    	//绘制装备栏背景
                    	if (abcd.GameState.isWide) {
                            // Wide layout: each of the four slot rows gets a narrow panel 32
                            // pixels left of panelX, a wide panel at panelX and one 24x24 icon row
                            // from image 12. Rows are 32 pixels apart.
                            for (int i = 0; i <  4; i++) {
                            	tools.Draw.drawPanel(g, this.images[0], 0, this.panelX - 32, this.panelY + (i * 32),  7, 28, 4);
                                tools.Draw.drawPanel(g, this.images[0], 0, this.panelX, this.panelY + (i * 32), 7, 28, 17);
                            	tools.SpriteDraw.drawSpriteRow(g, this.images[12], i, 24, 24, 66, 42 + (i * 32));
                            }
                        } else {
                            for (int i = 0; i <  4; i++) {
                                tools.Draw.drawPanel(g, this.images[0], 0, this.panelX, this.panelY + (i * 32), 7,  28, frameBase);
                            }
                        }
                    	g.setColor(0xffffff);
                    	g.setFont(tools.Draw.font);
                    	//绘制装备栏名称
                    	for(int i = 0; i < 4; i++){
                    		// An equipped slot shows the first column of its registry entry:
                    		// weapon, armor or item group, indexed through
                    		// ItemTable.getIndexInGroup. Slot 3 instead indexes
                    		// tables.descriptions directly with the stored id.
                    		String slotName = null;
                    		if (elements.GameState.equippedItems[i] != -1){
                    			int index = ItemTable.getIndexInGroup(elements.GameState.equippedItems[i]);
                    			switch(i){
                    				case 0:
                            			slotName = GameScreen.registry.weaponEntries[index][0];
                            			break;
                    				case 1:
                            			slotName = GameScreen.registry.armorEntries[index][0];
                            			break;
                    				case 2:
                            			slotName = GameScreen.registry.itemEntries[index][0];
                            			break;
                    				case 3:
                            			slotName = tables.descriptions[elements.GameState.equippedItems[3]][0];
                            			break;
                    			}
                    			g.drawString(slotName, this.panelX + 2, this.panelY + this.labelOffsetY + (i *  32), 0);
                    		} else{
                    			g.drawString(this.slotNames[i], this.panelX + 2, this.panelY + this.labelOffsetY +  (i * 32), 0);
                    		}
                    	}
                        break;
                    case 1:
                        if (this.infoPanel != null) {
                            this.infoPanel.drawControls(g);
                        }
                        break;
                    case 2:
                        if (this.inventory != null) {
                            this.inventory.paint(g);
                        }
                        break;
                    case 3:
                        g.setColor(0xffffff); //绘制菜单标签
                        g.setFont(tools.Draw.font);
                        if (abcd.GameState.isWide) {
                        	// Seven rows, rowHeight apart, each with a panel and a label at
                        	// labelX. Row 4 shows soundLabel instead of its menuLabels entry when
                        	// hasDashTag is set.
                        	for (int i = 0; i < 7;
                                    i++) {
                        		tools.Draw.drawPanel(g, this.images[0], 0,  this.panelX - 32, 40 + (i * this.rowHeight),  7, 28, frameBase);
                        		if (abcd.GameState.hasDashTag && i == 4) {
                        			g.drawString(this.soundLabel,  this.labelX, this.panelY + (i *  this.rowHeight) + this.labelOffsetY, 0);
                        		} else {
                        			g.drawString(this.menuLabels[i], this.labelX, this.panelY +  (i * this.rowHeight) + this.labelOffsetY, 0);
                                }
							}
                        }else{
                        	for (int i = 0; i < 7;
                                    i++) {
                        		// Each non-wide row is two drawPanel calls: a 10-high strip and a
                        		// 12-high strip 10 pixels lower, the second with an extra argument
                        		// of 16.
                        		tools.Draw.drawPanel(g, this.images[0], 0, this.panelX,  this.panelY + (i * this.rowHeight),  7, 10, frameBase);
                        		tools.Draw.drawPanel(g, this.images[0], 0, this.panelX,  this.panelY + (i * this.rowHeight) + 10, 7, 12, frameBase, 16);
                        		
	                    		if (abcd.GameState.hasDashTag && i == 4) {
	                    			g.drawString(this.soundLabel,  this.labelX, this.panelY + (i *  this.rowHeight) + this.labelOffsetY, 0);
	                    		} else {
	                    			g.drawString(this.menuLabels[i], this.labelX, this.panelY +  (i * this.rowHeight) + this.labelOffsetY, 0);
	                            }
	                    	}
                        }
                        break;
                }
                // 绘制主菜单选项选中标记
                paintTabMarker(g);
                // 绘制底部工具栏
                paintFooter(g);
                break;
            // The sub-screen paints after the tab marker and before the footer, so it can cover
            // the marker but not the footer.
            case 1:
                // 绘制主菜单选项选中标记
                paintTabMarker(g);
                if (this.subScreen != null) {
                    this.subScreen.paint(g);
                }
                // 绘制底部工具栏
                paintFooter(g);
                break;
            case 2:
                break;
            case 3:
                paintTabMarker(g);
                if (this.inventory != null) {
                    this.inventory.paint(g);
                }
                // 绘制底部工具栏
                paintFooter(g);
                break;
            // The help screen gets the tab marker but no footer.
            case 4:
                // 绘制主菜单选项选中标记
                paintTabMarker(g);
                if (this.helpPanel != null) {
                    this.helpPanel.render(g);
                }
                break;
        }
    }

    /**
     * 绘制所有选项卡
     */
    private void paintTabs(Graphics g) {
        // The selected tab's tile layer is the backdrop: 16x16 tiles from image 2, shifted down by
        // yOffset.
        switch (selectedTab) {
            case 0:
                tools.Draw.drawTileMap(g, this.tileLayer0, this.images[2], 0x10, 0x10, 0, this.yOffset, 6);
                break;
            case 1:
                tools.Draw.drawTileMap(g, this.tileLayer1, this.images[2], 0x10, 0x10, 0, this.yOffset, 6);
                break;
            case 2:
                tools.Draw.drawTileMap(g, this.tileLayer2, this.images[2], 0x10, 0x10, 0, this.yOffset, 6);
                break;
            case 3:
                tools.Draw.drawTileMap(g, this.tileLayer3, this.images[2], 0x10, 0x10, 0, this.yOffset, 6);
                break;
        }
        // Frame decoration only on 240x320: image 1 at the origin, then frames 0 and 1 of images 7
        // and 3 as left and right strips at x 0 and width - 16.
        if (tools.Screen.width == 240 && tools.Screen.height == 320) {
            g.drawImage(this.images[1], 0, 0, 0);
            tools.SpriteDraw.drawSpriteRow(g, this.images[7], 0, 0x10, 0xd0, 0, 0x20);
            tools.SpriteDraw.drawSpriteRow(g, this.images[7], 1, 0x10, 0xd0, tools.Screen.width - 0x10, 0x20);
            tools.SpriteDraw.drawSpriteRow(g, this.images[3], 0, 0x10, 0x17, 0, 0xf0);
            tools.SpriteDraw.drawSpriteRow(g, this.images[3], 1, 0x10, 0x17, tools.Screen.width - 0x10, 0xf0);
        }
        // Draws all four tab icons with 1 as the first frame index, 32 pixels apart, left of the
        // panel by 74 in the wide layout or 42 otherwise.
        for (int i = 0; i < 4; i++) {
        	if (abcd.GameState.isWide) {
        		tools.SpriteDraw.drawSpriteFrame(g, this.images[4], 1, i, 0x1a,  0x10, this.panelX - 74, this.panelY + 10 + (i * 32));
			}else{
				tools.SpriteDraw.drawSpriteFrame(g, this.images[4], 1, i, 0x1a,  0x10, this.panelX - 42, this.panelY + 10 + (i * 32));
			}
        }
    }

    /**
     * Redraws only the selected tab's icon, at the same position paintTabs uses, with 0 in place
     * of 1 as the first frame index.
     */
    private void paintTabMarker(Graphics g) {
        if (abcd.GameState.isWide) {
        	tools.SpriteDraw.drawSpriteFrame(g, this.images[4], 0, this.selectedTab,  0x1a, 0x10, this.panelX - 74, this.panelY + 10 +  (this.selectedTab * 32));
		}else{
			tools.SpriteDraw.drawSpriteFrame(g, this.images[4], 0, this.selectedTab,  0x1a, 0x10, this.panelX - 42, this.panelY + 10 +  (this.selectedTab * 32));
		}
    }

    /**
     * 绘制底部工具栏图像
     */
    public final void paintFooter(Graphics g) {
        // Footer corners are frames 0 and 1 of image 20, 17 wide and 34 high, pinned to the
        // bottom-left and bottom-right corners.
        tools.SpriteDraw.drawSpriteRow(g, this.images[20], 0, 0x11, 0x22, 0,  tools.Screen.height - 0x22);
        tools.SpriteDraw.drawSpriteRow(g, this.images[20], 1, 0x11, 0x22,  tools.Screen.width - 0x11, tools.Screen.height - 0x22);
    }

    public final void tick() {
        this.tickCount++;
        // State 0 needs no per-tick work. The other states advance their sub-screen only if it
        // exists, and state 2 does nothing even when infoPanel is set.
        switch (screenState) {
            case 0:
                return;
            case 1:
                if (this.subScreen != null) {
                    this.subScreen.update();
                    return;
                }
                break;
            case 2:
                if (this.infoPanel != null) {
                    return;
                }
                break;
            case 3:
                if (this.inventory != null) {
                    this.inventory.update();
                    return;
                }
                break;
            case 4:
                if (this.helpPanel != null) {
                    this.helpPanel.update();
                    return;
                }
                break;
        }
    }

    /**
     * 处理按键输入事件
     * 
     * @param keyCode 按键值
     */
    public final void handleKey(int keyCode) {
        // Debounce: a key arriving fewer than 4 ticks after the last accepted one is dropped, not
        // queued.
        if (this.tickCount < 4) {
            return;
        }
        this.tickCount = 0;
        switch (screenState) {
            case 0:
                // 处理主界面按键
                handleCommand(keyCode);
                return;
            case 1:
                if (this.subScreen != null) {
                    this.subScreen.handleKey(keyCode);
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                if (this.inventory != null) {
                    this.inventory.handleKey(keyCode);
                    return;
                }
                break;
            case 4:
                if (this.helpPanel != null) {
                    this.helpPanel.onKey(keyCode);
                    return;
                }
                break;
        }
    }

    /**
     * 处理主菜单命令
     * 
     * @param command 命令值
     */
    private void handleCommand(int command) {
        // Only -1, -2, -5, -6 and -7 act; every other code is ignored.
        switch (command) {
            case -1:
                // Moving back from tab 0 wraps to 3 (0 - 1 = -1, then 3). Landing on tab 1 from
                // either direction calls addGold(0).
                selectedTab--;
                selectedTab = selectedTab < 0 ? 3 : selectedTab;
                if (selectedTab == 1) {
                	elements.GameState.addGold(0);
                } 
                break;
            case -2:
                selectedTab++;
                selectedTab = selectedTab > 3 ? 0 : selectedTab;
                if (selectedTab == 1) {
                	elements.GameState.addGold(0);
                } 
                break;
            // The soft key closes the menu, resets it to tab 0 with a fresh key delay, and hands
            // control back by setting GameScreen.state.
            case -7://返回游戏
            	screenState = 0;
                selectedTab = 0;
                tickCount = 0;
                GameScreen.state = 0;
                break;
            case -6:
            case -5:
                // Confirm dispatches on selectedTab + 1: tab 0 opens a new EquipMenu, tab 2 the
                // UpgradeScreen and tab 3 the MainScreen. Tab 1 has no case, so confirm does
                // nothing there.
                switch (selectedTab + 1) {
                    case 1:
                        // The previous EquipMenu is dropped and collected first, so each opening
                        // starts from a new instance.
                        subScreen = null;
                        System.gc();
                        subScreen = new EquipMenu(this);
                        screenState = 1;
                        break;
                    case 3:
                        if (this.inventory != null) {
                            // loadDescription runs only when the first inventory entry is not -1,
                            // but state 3 is entered either way.
                            if (this.inventory.items[0][0] != -1) {
                                this.inventory.loadDescription();
                            }
                            screenState = 3;
                        }
                        break;
                    case 4:
                        // MainScreen is created once and reused until release.
                        if (this.helpPanel == null) {
                            this.helpPanel = new MainScreen(this);
                        }
                        System.gc();
                        screenState = 4;
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * 释放所有资源
     */
    public final void release() {
        // Images and pending references are cleared and collected first; then each sub-screen is
        // released and its field set to null. The help and control panels are cleared through
        // static collectGarbage calls.
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                if (this.images[i] != null) {
                    this.images[i] = null;
                }
            }
            this.images = null;
        }
        if (this.overlay != null) {
            this.overlay.collectGarbage();
            this.overlay = null;
        }
        if (this.pendingEvents != null) {
            this.pendingEvents = null;
        }
        System.gc();
        if (this.subScreen != null) {
            this.subScreen.release();
            this.subScreen = null;
        }
        if (this.inventory != null) {
            this.inventory.release();
            this.inventory = null;
        }
        if (this.helpPanel != null) {
            MainScreen.collectGarbage();
            this.helpPanel = null;
        }
        if (this.infoPanel != null) {
            ControlPad.collectGarbage();
            this.infoPanel = null;
        }
        System.gc();
        System.gc();
    }
    
	/**
	 * Creates a fresh tools.GameScreen and takes four tile layers from it based on
	 * abcd.GameState.screenVariant. Variants 1 and 2 share the house tiles, and variant 3 mixes
	 * forest layers for tabs 0 and 1 with village layers for tabs 2 and 3.
	 */
	private final void loadTiles(){
		this.resources = new tools.GameScreen();
		switch(abcd.GameState.screenVariant){
			case 0:
				this.tileLayer0 = this.resources.caveTilesA;
				this.tileLayer1 = this.resources.caveTilesB;
				this.tileLayer2 = this.resources.caveTilesC;
				this.tileLayer3 = this.resources.caveTilesD;
				break;
			case 1:
				this.tileLayer0 = this.resources.houseTilesA;
				this.tileLayer1 = this.resources.houseTilesB;
				this.tileLayer2 = this.resources.houseTilesC;
				this.tileLayer3 = this.resources.houseTilesD;
				break;
			case 2:
				this.tileLayer0 = this.resources.houseTilesA;
				this.tileLayer1 = this.resources.houseTilesB;
				this.tileLayer2 = this.resources.houseTilesC;
				this.tileLayer3 = this.resources.houseTilesD;
				break;
			case 3:
				this.tileLayer0 = this.resources.forestTilesA;
				this.tileLayer1 = this.resources.forestTilesB;
				this.tileLayer2 = this.resources.villageTilesA;
				this.tileLayer3 = this.resources.villageTilesB;
				break;
			// Any other variant leaves the four layers unchanged, which is null on the first call.
			default:
				return;
		}
	}
}
