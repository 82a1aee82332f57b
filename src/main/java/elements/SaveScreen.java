/*
 * Draws and drives the two-slot save and load menus of the main screen, and writes the player's
 * state into the chosen slot. The key handlers move the selection, and a confirm key either starts
 * a save or hands a filled slot to the loader; saving happens on the next update() call, not in
 * the key handler. Slot summaries live in the host's equipSlots, where a first entry of -1 marks
 * an empty slot. The paint methods redraw from that shared state every frame, and status counts
 * down once per update to time the pop-up messages.
 */
package elements;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameState;
import game.MainScreen;
import rms.RecordStore2;

public final class SaveScreen {
	/** 选中的存档位，0 或 1 */
	public int selected = 0;
	/**
	 * Reassigned on every save: the clock fields are read from getInstance() and the date fields
	 * after setTime(date).
	 */
	public Calendar calendar;
	public Date date;
	/**
	 * Set by handleKey and cleared at the end of saveGame, so "更新中..." is painted only between the
	 * key press and the next update.
	 */
	public boolean updating = false;
	public MainScreen menu = null;
	public Image sheet = null;

	/**
	 * Message timer: -1 or below means no pop-up, 0 to 5 shows the saved message and 6 or more
	 * shows the cannot-save message; saveGame counts it down.
	 */
	public int status = -1;
	
	public SaveScreen(MainScreen menu) {
		this.menu = menu;
		loadImage();
	}

	
	/**
	 * When verifyHash1() returns true, sheet stays null.
	 */
	private void loadImage() {
		if( tools.GameScreen.verifyHash1() ) return;

		this.sheet = tools.Draw.loadImage( "/ui/2.png" );
	}
	
	public final void paintSave(Graphics g) {
		tools.Draw.drawTileMap( g, this.menu.host.gameScreen.mapTiles, this.menu.host.images[2], 16, 16, 0, this.menu.host.yOffset, 6 );

		drawSlots( g );
		g.setColor( 14858596 );
		// Anchor 40 is RIGHT|BOTTOM in MIDP Graphics, so the title ends at the given point; the
		// empty-record text is used only when both slots are empty.
		g.drawString( this.menu.host.equipSlots[ 0 ][ 0 ] == -1 && this.menu.host.equipSlots[ 1 ][ 0 ] == -1 ? "无存档记录" : "储存界面", tools.Screen.centerX + 67, tools.Screen.centerY + 34, 40 );
		drawFrame( g );
		
		if( this.updating )
		{
			g.drawString( "更新中...", tools.Screen.centerX, tools.Screen.height - 40, 17 );
		}
		else if( this.status >= 6 )
		{
			g.setColor( 0xffffff );
			g.setFont( tools.Draw.font );
			tools.Draw.drawTextBox( g, "此场景不能存档", tools.Screen.centerX, tools.Screen.centerY, 0, -1, 0, -1, 2, 0 );
		}
		else if( this.status >= 0 )
		{
			g.setColor( 0xffffff );
			g.setFont( tools.Draw.font );
			tools.Draw.drawTextBox( g, "存档成功", tools.Screen.centerX, tools.Screen.centerY, 0, -1, 0, -1, 2, 0 );
		}
		else
		{
			return;
		}
	}
	
	public final void paintLoad(Graphics g) {
		// Unlike paintSave, this also skips the whole frame when verifyHash1() returns true.
		if( tools.GameScreen.verifyHash1() ) return;
		tools.Draw.drawTileMap( g, this.menu.host.gameScreen.mapTiles, this.menu.host.images[2], 16, 16, 0, this.menu.host.yOffset, 6 );

		drawSlots( g );
		g.setColor( 14858596 );
		g.drawString( this.menu.host.equipSlots[ 0 ][ 0 ] == -1 && this.menu.host.equipSlots[ 1 ][ 0 ] == -1 ? "无存档记录" : "读取界面", tools.Screen.centerX + 67, tools.Screen.centerY + 34, 40 );
		drawFrame( g );
	}
	
    /**
     * Outlines the selected slot; slot 1's box sits 40 pixels below slot 0's, one more than the
     * 39-pixel box height.
     */
    private final void drawFrame(final Graphics graphics) {
        if (this.selected == 0) {
            graphics.setColor(16777215);
            graphics.drawRect(tools.Screen.centerX - 67, tools.Screen.centerY - 68, 132, 39);
            return;
        }
        graphics.setColor(16777215);
        graphics.drawRect(tools.Screen.centerX - 67, tools.Screen.centerY - 68 + 40, 132, 39);
    }
    
    /**
     * For each non-empty slot, draws hour, minute and second on the left with sprite 11 between
     * them, year, month and day on the right with sprite 10 between them, and the place name
     * above.
     */
    private final void drawSlots(final Graphics g) {
        g.setFont(tools.Draw.font);
        if (this.menu.host.equipSlots[0][0] != -1) {
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX - 60, tools.Screen.centerY - 37, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[0][0], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 11, 5, 8, tools.Screen.centerX - 60 + 11, tools.Screen.centerY - 37);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX - 60 + 17, tools.Screen.centerY - 37, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[0][1], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 11, 5, 8, tools.Screen.centerX - 60 + 29, tools.Screen.centerY - 37);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX - 60 + 35, tools.Screen.centerY - 37, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[0][2], 1);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX + 6, tools.Screen.centerY - 37, 5, 8, tools.Draw.digitCount(4444), this.menu.host.equipSlots[0][3], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 10, 5, 8, tools.Screen.centerX + 8 + 24, tools.Screen.centerY - 37);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX + 6 + 29, tools.Screen.centerY - 37, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[0][4], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 10, 5, 8, tools.Screen.centerX + 8 + 40, tools.Screen.centerY - 37);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX + 6 + 46, tools.Screen.centerY - 37, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[0][5], 1);
            g.setColor(16777215);
            // slotIndex holds the map id that handleKey stored when the slot was saved; it is used
            // directly as an index into placeNames.
            g.drawString(tools.GameScreen.placeNames[this.menu.host.slotIndex[0]], tools.Screen.centerX, tools.Screen.centerY - 68 + 1, 17);
        }
        if (this.menu.host.equipSlots[1][0] != -1) {
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX - 60, tools.Screen.centerY, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[1][0], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 11, 5, 8, tools.Screen.centerX - 60 + 11, tools.Screen.centerY);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX - 60 + 17, tools.Screen.centerY, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[1][1], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 11, 5, 8, tools.Screen.centerX - 60 + 29, tools.Screen.centerY);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX - 60 + 35, tools.Screen.centerY, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[1][2], 1);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX + 6, tools.Screen.centerY, 5, 8, tools.Draw.digitCount(4444), this.menu.host.equipSlots[1][3], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 10, 5, 8, tools.Screen.centerX + 8 + 24, tools.Screen.centerY);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX + 6 + 29, tools.Screen.centerY, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[1][4], 1);
            tools.SpriteDraw.drawSpriteRow(g, this.sheet, 10, 5, 8, tools.Screen.centerX + 8 + 40, tools.Screen.centerY);
            tools.Draw.drawNumber(g, this.sheet, tools.Screen.centerX + 6 + 46, tools.Screen.centerY, 5, 8, tools.Draw.digitCount(22), this.menu.host.equipSlots[1][5], 1);
            g.setColor(16777215);
            g.drawString(tools.GameScreen.placeNames[this.menu.host.slotIndex[1]], tools.Screen.centerX, tools.Screen.centerY - 68 + 39, 17);
        }
    }

	/**
	 * Runs once per update: when no save is pending it only advances the message timer.
	 */
	private void saveGame() {
		if( !this.updating )
		{
			// 提示计时，到 -20 或 6 时复位
			if( this.status-- == -20 || this.status == 6 )
			{
				this.status = -1;
			}
			return;
		}
		
		// Starting at 5 keeps the saved message up for the values 5 down to 0.
		this.status = 5;

		calendar = null;
		date = null;
		System.gc();

		// 当前日期时间
		calendar = Calendar.getInstance();
		date = new Date();

		this.menu.host.equipSlots[this.selected][0] = calendar.get( Calendar.HOUR_OF_DAY );
		this.menu.host.equipSlots[this.selected][1] = calendar.get( Calendar.MINUTE );
		this.menu.host.equipSlots[this.selected][2] = calendar.get( Calendar.SECOND );

		// 年月日
		calendar.setTime( date );
		this.menu.host.equipSlots[this.selected][3] = calendar.get( Calendar.YEAR );
		// Calendar.MONTH is zero-based, so January is stored as 1.
		this.menu.host.equipSlots[this.selected][4] = calendar.get( Calendar.MONTH ) + 1;
		this.menu.host.equipSlots[this.selected][5] = calendar.get( Calendar.DAY_OF_MONTH );

		
		// The slot number selects the record store, so the two slots are saved separately.
		RecordStore2 store = new RecordStore2();
		store.open( this.selected );
		// mapId here comes from the imported abcd.GameState; the player stats below are read from
		// elements.GameState.
		store.writeValues( new int[] { 
				GameState.mapId, 
				this.menu.host.gameScreen.subScreen.savedState[0], 
				this.menu.host.gameScreen.subScreen.savedState[1], 
				this.menu.host.gameScreen.subScreen.savedState[2], 
				this.menu.host.gameScreen.subScreen.savedState[3], 
				this.menu.host.gameScreen.subScreen.savedState[4],
				this.menu.host.gameScreen.subScreen.savedState[5],
				this.menu.host.gameScreen.subScreen.savedState[6] } );

		store.writeItems(this.menu.host.inventory.items);
		// Five rows of six ints; the third row repeats the timestamp just put into equipSlots, and
		// the last row ends with mapId a second time.
		store.writeTable(new int[][] {
				{ elements.GameState.gold, elements.GameState.experience, elements.GameState.bonusA, elements.GameState.currentHealth, elements.GameState.bonusD, elements.GameState.baseDefence },
				{ elements.GameState.level, elements.GameState.baseAttack, elements.GameState.equippedItems[0], elements.GameState.equippedItems[1], elements.GameState.equippedItems[2], elements.GameState.equippedItems[3] },
				{ this.menu.host.equipSlots[this.selected][0], this.menu.host.equipSlots[this.selected][1], this.menu.host.equipSlots[this.selected][2], this.menu.host.equipSlots[this.selected][3], this.menu.host.equipSlots[this.selected][4], this.menu.host.equipSlots[this.selected][5] }, 
				{ elements.GameState.upgradeCounts[0], elements.GameState.upgradeCounts[1], elements.GameState.upgradeCounts[2], elements.GameState.equippedItems[4], elements.GameState.equippedItems[5], elements.GameState.equippedItems[6] },
				{ elements.GameState.bonusB, elements.GameState.currentMana, elements.GameState.upgradeCounts[3], elements.GameState.maxHealth, elements.GameState.maxMana, GameState.mapId } } );

		// Scenes are looked up by the string keys "1" to sceneCount, so tasks[i] holds the status
		// of scene i + 1.
		int[] tasks = new int[ game.GameScreen.mission.sceneCount ];

		for( int i = 0; i < tasks.length; ++i )
		{
			tasks[ i ] = ( ( Task ) game.GameScreen.mission.scenes.get( Integer.toString( i + 1 ) ) ).status;
		}

		store.writeTasks( tasks, TaskLogPanel.taskStates );

		// Clearing updating only after save() means a save is not started again on the next
		// update.
		store.save();

		this.updating = false;
	}

	private void confirmSlot() {
		 // Loading proceeds only when the selected slot holds a save; selectedSlot passes the
		 // chosen slot (0 or 1) on to controller state 4.
		 if( this.menu.host.equipSlots[0][0] == -1 || this.selected != 0 ) {
	            if( this.menu.host.equipSlots[1][0] == -1 || this.selected != 1 ) {
	                return;
	            }
	            GameState.selectedSlot = 1;
	        }
	        else {
	            GameState.selectedSlot = 0;
	        }
	        // Set just before control passes to controller state 4 with the chosen slot.
	        GameState.vibrateEnabled = true;
	        this.menu.host.app.switchScreen( 4 );
	}

	private void handleKey(int key) {
		// Maps 10, 12, 15 and 21 refuse saving and start the 10-step blocked message instead.
		if( GameState.mapId != 10 && GameState.mapId != 12 && GameState.mapId != 15 && GameState.mapId != 21 ) {
            if( key != -6 && key != -5 ) {
                return;
            }
            this.updating = true;
            // Records the map id for the slot's place name and the current health before the save
            // starts.
            this.menu.host.slotIndex[this.selected] = GameState.mapId;
            this.menu.host.slotOffset[this.selected] = elements.GameState.currentHealth;
        }
        else {
            this.status = 10;
        }
	}
	
	/**
	 * Must be called every frame, both to carry out a pending save and to run down the message
	 * timer.
	 */
	public final void update() {
			saveGame();
	}

	/** 按下按键 */
	public final void handleSaveKey( int k ) {
		k = tools.KeyState.normalizeKey( k );

		switch( k )
		{
		case -3:
		case -1:

			// The two slots wrap: stepping up from 0 goes to 1 and stepping down from 1 goes back
			// to 0.
			this.selected--;

			if( this.selected < 0 )
			{
				this.selected = 1;
			}

			return;

		case -4:
		case -2:

			this.selected++;

			if( this.selected > 1 )
			{
				this.selected = 0;
			}

			return;

		case -6:
		case -5:

			// Both -6 and -5 start a save on this screen, while the load screen confirms only on
			// -5.
			handleKey( k );

			return;

		case -7:

			// Returns to the main menu with the selection reset, so the next save or load screen
			// starts on slot 0.
			this.selected = 0;
			this.menu.screen = 0;
			this.menu.mode = 0;

			return;
		}
	}

	/** 按下按键 */
	public final void handleLoadKey(int key) {
		key = tools.KeyState.normalizeKey(key);
        switch (key) {
            case -4:
            case -2: {
                ++this.selected;
                if (this.selected > 1) {
                    this.selected = 0;
                }
                return;
            }
            case -3:
            case -1: {
                --this.selected;
                if (this.selected < 0) {
                    this.selected = 1;
                }
                return;
            }
            // Confirming an empty slot does nothing; confirmSlot returns without changing the
            // screen.
            case -5: {
                this.confirmSlot();
                return;
            }
            case -7: {
                this.selected = 0;
                this.menu.screen = 0;
                this.menu.mode = 0;
                return;
            }
            default:
        }
	}
}
