/*
 * Runs the game's front menu as a small state machine: `state` selects what `paint`, `update` and
 * `onKeyPressed` do, with 6 for the main menu, 5 for the two save slots, 3 for paged help, 7 for
 * the about text and 2 for the sound toggle. `load` is called repeatedly and runs one loading
 * stage per call, advancing `mode` until stage 7 sets the main menu and returns true. From the
 * main menu, `onMainSelect` loads what a choice needs and then changes `state`, and back keys in
 * each sub-state return to state 6. `update` advances the shared `tickCount` and `keyDelay`
 * counters, which drive animation and key throttling.
 */
package menu;

import elements.HelpPanel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import abcd.GameState;
import rms.RecordStore2;
import tools.Draw;
import tools.GameScreen;
import tools.KeyState;
import tools.SoundPlayer;
import tools.SpriteDraw;

import ui.Screen;

public final class MenuScreen extends Screen{
    /**
     * Frames since the menu was last shown or a slot move was made; the fade-in and arrow jitter
     * read it, and it wraps to 0 above one million.
     */
    public int tickCount=0;
    /**
     * Counts update ticks since the last accepted key; `onKeyPressed` ignores input while it is
     * below 4.
     */
    private int keyDelay=0;
    /**
     * Frame index of the fade sprite, counted from 9 down to 0 during the first ten main-menu
     * ticks.
     */
    private int fadeStep=9;
    private Image fadeImage=null;
    private GameScreen resources=null;
    private byte[][] tileData=null;
    private Image digitSheet=null;
    private Image uiImage=null;
    private Image[] menuImages=null;
    private Image[] uiImages=null;
    /**
     * Active sub-screen: 2 sound, 3 help, 5 save slots, 6 main menu, 7 about; 8 draws no footer
     * and ignores keys.
     */
    private int state=0;
    private int menuIndex=0;
    /**
     * X positions of the two scrolling main-menu images, started 240 apart so one always follows
     * the other.
     */
    private int[] scrollOffsets= {0, 240, 0};
    /**
     * Six numbers per save slot; a first entry of -1 marks the slot as empty for drawing and for
     * confirm.
     */
    private int[][] saveSlots= {{-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}};
    private int[] slotNameIndex= {0, 0};
    private int[] slotScores= {0, 0};
    private Vector textLines=null;
    private int page=0;
    private int textX=0;
    private int textY=0;
    private int textWidth=0;
    private int textAreaHeight=0;
    private int linesPerPage=0;
    private int pageCount=1;
    private int scrollIndex=0;
    private HelpPanel helpPanel=null;
    private int offsetX=0, offsetY=0;
    private final String[] aboutTexts= {"关  于", "示例工作室荣誉出品", "客服电话：", "000-00000000", "Email:", "help@studio.example", "样例工坊制作"};

    public MenuScreen(GameCanvas c){
        owner=c;
    }

    public final void paint(Graphics g){
        switch(state){
            case 2:
                paintSound(g);
                break;
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
                if(textLines!=null) {
                    helpPanel.drawMenuAlt(g, page, textLines, textX,  textY, textWidth, linesPerPage, scrollIndex);
                }
                break;
            case 5:
                g.setColor(0x92918C);
                g.fillRect( 0, 0, 240, 320);
                if(GameState.hasUnderscoreTag){
                    g.drawImage(uiImages[0], 0, 0, 0);
                    SpriteDraw.drawSpriteRow(g, uiImages[2], 0, 16, 208, 0, 32);
                    SpriteDraw.drawSpriteRow(g, uiImages[2], 1, 16, 208, tools.Screen.width-16, 32);
                    SpriteDraw.drawSpriteRow(g, uiImages[1], 0, 16, 23, 0, 240);
                    SpriteDraw.drawSpriteRow(g, uiImages[1], 1, 16, 23, tools.Screen.width-16, 240);
                    g.drawImage(uiImages[3], 0, tools.Screen.height , Graphics.BOTTOM|Graphics.LEFT);
                }
                // offsetY is negative on screens shorter than 208 pixels (set in load stage 2),
                // which shifts the tile map up.
                Draw.drawTileMap(g, tileData, uiImage, 16, 16, offsetX, offsetY, 6);
                if(digitSheet!=null&&uiImage!=null){
                    paintSaveSlots(g);
                }
                g.setColor(0xffffff);
                // The highlight box covers the top slot from centerY-69, or the lower one 40
                // pixels down, matching where `paintSaveSlots` draws each slot's name and numbers.
                if(GameState.selectedSlot==0){
                    g.drawRect(tools.Screen.centerX-65, tools.Screen.centerY-69, 131, 40);
                }else{
                    g.drawRect(tools.Screen.centerX-65, tools.Screen.centerY-69+40, 131, 39);
                }
                break;
            case 6:
                paintMainMenu(g);
                break;
            case 7:
                paintText(g);
                break;
        }
        paintFooter(g);
    }

    private void paintFade(Graphics g){
        // Ten rows of 32 pixels cover the 320-pixel-high screen, each using frame `fadeStep` of
        // the 240x32 sprite column.
        for(int i = 0; i < 10; i++) {
            SpriteDraw.drawSpriteColumn(g, fadeImage, fadeStep, 240, 32, 0, i * 32);
        }
        // Resets the clip to the full 240 by 320 area for whatever is drawn next.
        g.setClip(0, 0, 240, 320);
    }

    public final void update(){
        switch(state){
            case 3:
                helpPanel.swayArrows();
                break;
            case 6:
                // Only the first ten ticks step the fade down, so it goes from 9 to 0 in nine
                // ticks and then stays clamped at 0.
                if(tickCount<10){
                    fadeStep--;
                    if(fadeStep<=0){
                        fadeStep=0;
                    }
                }
                // Each image moves left one pixel per tick and jumps from -240 to 240; for
                // example, after 240 ticks the first reaches -240 and resets to 240 just as the
                // second, started at 240, reaches 0.
                scrollOffsets[0]--;
                if(scrollOffsets[0]<=-240){
                    scrollOffsets[0]=240;
                }
                scrollOffsets[1]--;
                if(scrollOffsets[1]<=-240){
                    scrollOffsets[1]=240;
                }
                break;
        }
        // After the wrap to 0, keys stay blocked for the next four ticks, as they do after any
        // accepted key.
        if(++keyDelay>10000){
            keyDelay=0;
        }
        if(++tickCount>1000000){
            tickCount=0;
        }
    }

    public final void onKeyPressed(int rawCode){
        // ignore keys until a few ticks have passed since the last accepted one
        if(keyDelay<4){
            return;
        }
        keyDelay=0;
        // Sub-handlers call normalizeKey again on the already normalized code before switching on
        // it.
        int key = KeyState.normalizeKey(rawCode);
        switch(state){
            case 2:
                handleSoundKey(key);
                break;
            case 3:
                handleHelpKey(key);
                break;
            case 5:
                switch(key) {
                    case -7:
                        showMainMenu();
                        break;
                    case -6:
                    case -5:
                        // Confirm only calls switchScreen(4) when the highlighted slot (selectedSlot 0
                        // or 1) holds a save; on an empty slot it returns to the main menu.
                        if(saveSlots[0][0]!=-1&&GameState.selectedSlot==0||saveSlots[1][0]!=-1&&GameState.selectedSlot==1) {
                            GameState.vibrateEnabled =true;
                            owner.switchScreen(4);
                        }else{
                            showMainMenu();
                        }
                        break;
                    case -4:
                    case -2:
                        // Toggles between slots 0 and 1: from 1, the pre-increment gives 2, which
                        // is over 1, so it wraps to 0; the decrement below wraps -1 to 1 the same
                        // way.
                        GameState.selectedSlot = ++GameState.selectedSlot > 1 ? 0: GameState.selectedSlot;
                        // Restarting tickCount makes a slot move count as new activity for the
                        // tick-based animation.
                        tickCount=0;
                        break;
                    case -3:
                    case -1:
                        GameState.selectedSlot = --GameState.selectedSlot < 0 ? 1: GameState.selectedSlot;
                        tickCount=0;
                        break;
                }
                break;
            case 6:
                switch(key){
                    case -4:
                    case -2:
                        // Moving down from 5 gives 6, which wraps to 0; when hasDashTag is set,
                        // index 3 (sound) is skipped, so 2 goes to 4 and, moving up, 4 goes to 2.
                        menuIndex = ++menuIndex > 5 ? 0 : menuIndex;
                        if(GameState.hasDashTag&&menuIndex==3){
                            menuIndex++;
                        }
                        break;
                    case -3:
                    case -1:
                        menuIndex = --menuIndex < 0 ? 5 : menuIndex;
                        if(GameState.hasDashTag&&menuIndex==3){
                            menuIndex--;
                        }
                        break;
                    case -6:
                    case -5:
                        onMainSelect();
                        break;
                }
                break;
            case 7:
                handleTextKey(key);
                break;
            case 8:
                break;
        }
    }

    public final void onKeyReleased(int key){
    }

    public final void onPointer(int x,int y){
        // A touch in the 44x25 bottom-left corner acts as key -6 (confirm) and one in the
        // bottom-right corner acts as -7 (back); both still pass through the keyDelay check.
        if(Draw.inRect(x,y,0,tools.Screen.height-25,44,tools.Screen.height)){
            onKeyPressed(-6);
        }else if(Draw.inRect(x,y,tools.Screen.width-44,tools.Screen.height-25,tools.Screen.width,tools.Screen.height)){
            onKeyPressed(-7);
        }
    }

    /**
     * Truncating integer division; Draw.lineHeight must be nonzero or it throws
     * ArithmeticException.
     */
    private static int divide(int a,int b){
        return a/b;
    }

    /**
     * Places the text block below two header lines and computes how many lines fit; for example,
     * with a 320-pixel screen and a 16-pixel line, the area is 320-14-48=258, which gives 16 lines
     * per page; other modes leave linesPerPage unchanged.
     */
    private final void layoutText(int mode){
        textX=10;
        textY=Draw.lineHeight*2+7;
        textWidth=tools.Screen.width-20;
        textAreaHeight=tools.Screen.height-14-Draw.lineHeight*3;
        if(mode==0){
            linesPerPage=divide(textAreaHeight,Draw.lineHeight);
        }
    }

    /**
     * Rebuilds the wrapped lines for the help page or the about screen, depending on menuIndex,
     * and then recomputes pageCount from the line total and linesPerPage.
     */
    private final void loadHelpText(){
        textLines=null;
        // The old list is dropped and collection requested before a new one is filled, so two
        // wrapped copies are not held at once.
        System.gc();
        textLines=new Vector();
        layoutText(0);
        if(menuIndex==2){
            switch(page){
                case 0:
                    // Help page 0 wraps every help text except the last two, and pages 1 and 2
                    // each show one of those last two.
                    for(int i=0;i<GameScreen.helpTexts.length-2;i++){
                        Draw.wrapText(textLines,GameScreen.helpTexts[i],textWidth,0);
                    }
                    break;
                case 1:
                    Draw.wrapText(textLines,GameScreen.helpTexts[GameScreen.helpTexts.length-2],textWidth,0);
                    break;
                case 2:
                    Draw.wrapText(textLines,GameScreen.helpTexts[GameScreen.helpTexts.length-1],textWidth,0);
                    break;
            }
        }else if(menuIndex==4){
            for(int i=0;i<aboutTexts.length;i++){
                Draw.wrapText(textLines,aboutTexts[i],textWidth,0);
            }
        }
        pageCount=Draw.countPages(textLines.size(),linesPerPage);
    }

    private final void showMainMenu(){
        tickCount=0;
        state=6;
    }

    /**
     * Reads both record slots, keeping each one's place-name index, score and six-number row, then
     * loads the digit and tile images and shows the slot screen.
     */
    private final void loadSaveSlots(){
        RecordStore2 store=new RecordStore2();
        store.open(0);
        int[][] data;
        // A null table leaves that slot's fields unchanged; on a first visit that means the -1
        // defaults, so the slot draws and acts as empty.
        if((data=store.readTable())!=null){
            slotNameIndex[0]=data[4][5];
            slotScores[0]=data[0][3];
            saveSlots[0]=data[2];
        }
        // Moves the already open store to the second slot instead of opening it again; it is
        // closed once after both reads.
        store.slot=1;
        if((data=store.readTable())!=null){
            slotNameIndex[1]=data[4][5];
            slotScores[1]=data[0][3];
            saveSlots[1]=data[2];
        }
        store.close();
        digitSheet=Draw.loadImage("/ui/2.png");
        uiImage=Draw.loadImage("/ui/ui2.png");
        state=5;
    }

    private final void handleSoundKey(int raw){
        switch(KeyState.normalizeKey(raw)){
            case -7:
                showMainMenu();
                break;
            case -6:
            case -5:
                // Stopping or starting the player follows the flag at once; this state is reached
                // only from menuIndex 3, which is skipped when hasDashTag is set, the same case in
                // which load does not create soundManager.
                GameState.soundEnabled=!GameState.soundEnabled;
                if(GameState.soundEnabled) GameState.soundManager.play();
                else GameState.soundManager.stop();
                break;
        }
    }

    private final void handleHelpKey(int raw){
        switch(KeyState.normalizeKey(raw)){
            case -7:
                // Leaving help clears paging so the next visit starts on page 0, then frees the
                // wrapped lines.
                scrollIndex=0;
                pageCount=1;
                page=0;
                showMainMenu();
                textLines=null;
                System.gc();
                break;
            case -6:
            case -5:
                // Confirm steps through the pages of the current help text, returning to the first
                // after the last.
                scrollIndex++;
                if(scrollIndex>pageCount-1){
                    scrollIndex=0;
                }
                break;
            case -4:
                // Moving forward wraps back to page 0 after the last title or after page 2, so
                // only pages 0 to 2 are loaded; pageCount is then recomputed by loadHelpText.
                page++;
                if(page>GameScreen.helpTitles.length-1){
                    page=0;
                }
                if(page==3){
                    page=0;
                }
                scrollIndex=0;
                if(page<=2){
                    pageCount=1;
                    loadHelpText();
                    return;
                }
                if(page==3){
                    pageCount=2;
                }
                break;
            case -3:
                // Moving back from page 0 goes to the last title, and page 3 becomes 2; for
                // example, with four titles, 0 goes to -1, then 3, then 2.
                page--;
                if(page<0){
                    page=GameScreen.helpTitles.length-1;
                }
                if(page==3){
                    page=2;
                }
                scrollIndex=0;
                if(page<=2){
                    pageCount=1;
                    loadHelpText();
                    return;
                }
                if(page==3){
                    pageCount=2;
                }
                break;
        }
    }

    private final void handleTextKey(int raw){
        switch(KeyState.normalizeKey(raw)){
            case -7:
                showMainMenu();
                break;
            case -5:
                break;
        }
    }

    private final void paintMainMenu(Graphics g){
        // The layout depends on hasUnderscoreTag, which decides whether images 3 and 4 were
        // loaded; without it, only the back image is placed, higher on 320-pixel screens.
        fillBackground(g,0);
        if(GameState.hasUnderscoreTag){
            g.drawImage(menuImages[2],0,tools.Screen.height,Graphics.BOTTOM|Graphics.LEFT);
            g.drawImage(menuImages[4],scrollOffsets[0],tools.Screen.height,Graphics.BOTTOM|Graphics.LEFT);
            g.drawImage(menuImages[4],scrollOffsets[1],tools.Screen.height,Graphics.BOTTOM|Graphics.LEFT);
            g.drawImage(menuImages[3],tools.Screen.centerX,tools.Screen.height-100,Graphics.HCENTER|Graphics.TOP);
        }else if(tools.Screen.height==320){
            g.drawImage(menuImages[2],tools.Screen.centerX,60,Graphics.HCENTER|Graphics.TOP);
        }else{
            g.drawImage(menuImages[2],tools.Screen.centerX,20,Graphics.HCENTER|Graphics.TOP);
        }
        // The current choice is frame menuIndex of an 80x21 word column, and the arrows either
        // side move out one pixel on odd ticks.
        SpriteDraw.drawSpriteColumn(g,menuImages[0],menuIndex,80,21,tools.Screen.centerX-40,tools.Screen.height-100+35);
        SpriteDraw.drawSpriteRow(g,menuImages[1],0,14,13,tools.Screen.centerX-40-18-(tickCount%2),tools.Screen.height-100+40);
        SpriteDraw.drawSpriteRow(g,menuImages[1],1,14,13,tools.Screen.centerX+40+4+(tickCount%2),tools.Screen.height-100+40);
        if(GameState.hasUnderscoreTag&&tickCount<10){
            paintFade(g);
        }
    }

    private final void paintText(Graphics g){
        paintHeader(g);
        if(textLines!=null){
            // The first wrapped line is the title inside the header bar; the rest start 20 pixels
            // down, one lineHeight apart; anchor 17 is HCENTER|TOP.
            g.drawString((String)textLines.elementAt(0),tools.Screen.centerX,8,17);
            for(int i=1;i<textLines.size();i++){
                g.drawString((String)textLines.elementAt(i),tools.Screen.centerX,20+i*Draw.lineHeight,17);
            }
        }
    }

    /**
     * Clears to black, draws a one-line green bar inset 7 pixels, then leaves the grey text colour
     * and font set for the caller.
     */
    private final void paintHeader(Graphics g){
        fillBackground(g,0);
        g.setColor(0x1E4F17);
        g.fillRect(7,7,tools.Screen.width-14,Draw.lineHeight);
        g.setColor(0xCCCCCC);
        g.setFont(Draw.font);
    }

    private static void fillBackground(Graphics g,int color){
        g.setColor(color);
        g.fillRect(0,0,tools.Screen.width,tools.Screen.height);
    }

    /**
     * The main menu and state 8 get no footer, the slot screen gets its two corner sprites, help
     * adds a left frame only when it has more than one page, and every other state draws frame 4
     * at the bottom right.
     */
    private final void paintFooter(Graphics g){
        if(state==6||state==8){
            return;
        }
        if(state==5){
            SpriteDraw.drawSpriteRow(g,uiImages[4],0,17,34,0,tools.Screen.height-34);
            SpriteDraw.drawSpriteRow(g,uiImages[4],1,17,34,tools.Screen.width-17,tools.Screen.height-34);
            return;
        }
        if(state==3){
            if(pageCount>1){
                SpriteDraw.drawSpriteColumn(g,uiImages[7],6,29,15,0,tools.Screen.height-15);
            }
        }
        SpriteDraw.drawSpriteColumn(g,uiImages[7],4,29,15,tools.Screen.width-29,tools.Screen.height-15);
    }

    private final void paintSaveSlots(Graphics g){
        // Nothing is drawn for either slot while GameScreen.verifyHash0() returns true.
        if(GameScreen.verifyHash0()) return;
        g.setFont(Draw.font);
        // Each slot line draws six numbers as two groups of three with separator glyphs 11 and 10;
        // digitCount(4444) gives the fourth number room for four digits.
        if(saveSlots[0][0]!=-1){
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX-60,tools.Screen.centerY-37,5,8,Draw.digitCount(22),saveSlots[0][0],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,11,5,8,tools.Screen.centerX-60+11,tools.Screen.centerY-37);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX-60+17,tools.Screen.centerY-37,5,8,Draw.digitCount(22),saveSlots[0][1],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,11,5,8,tools.Screen.centerX-60+29,tools.Screen.centerY-37);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX-60+35,tools.Screen.centerY-37,5,8,Draw.digitCount(22),saveSlots[0][2],1);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX+8,tools.Screen.centerY-37,5,8,Draw.digitCount(4444),saveSlots[0][3],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,10,5,8,tools.Screen.centerX+8+24,tools.Screen.centerY-37);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX+8+29,tools.Screen.centerY-37,5,8,Draw.digitCount(22),saveSlots[0][4],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,10,5,8,tools.Screen.centerX+8+40,tools.Screen.centerY-37);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX+8+46,tools.Screen.centerY-37,5,8,Draw.digitCount(22),saveSlots[0][5],1);
            g.setColor(0xffffff);
            // The slot's place name is drawn with anchor 17 (HCENTER|TOP) inside the highlight box
            // drawn by paint.
            g.drawString(GameScreen.placeNames[slotNameIndex[0]],tools.Screen.centerX,tools.Screen.centerY-67,17);
        }
        if(saveSlots[1][0]!=-1){
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX-60,tools.Screen.centerY,5,8,Draw.digitCount(22),saveSlots[1][0],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,11,5,8,tools.Screen.centerX-60+11,tools.Screen.centerY);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX-60+17,tools.Screen.centerY,5,8,Draw.digitCount(22),saveSlots[1][1],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,11,5,8,tools.Screen.centerX-60+29,tools.Screen.centerY);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX-60+35,tools.Screen.centerY,5,8,Draw.digitCount(22),saveSlots[1][2],1);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX+8,tools.Screen.centerY,5,8,Draw.digitCount(4444),saveSlots[1][3],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,10,5,8,tools.Screen.centerX+8+24,tools.Screen.centerY);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX+8+29,tools.Screen.centerY,5,8,Draw.digitCount(22),saveSlots[1][4],1);
            SpriteDraw.drawSpriteRow(g,digitSheet,10,5,8,tools.Screen.centerX+8+40,tools.Screen.centerY);
            Draw.drawNumber(g,digitSheet,tools.Screen.centerX+8+46,tools.Screen.centerY,5,8,Draw.digitCount(22),saveSlots[1][5],1);
            g.setColor(0xffffff);
            g.drawString(GameScreen.placeNames[slotNameIndex[1]],tools.Screen.centerX,tools.Screen.centerY-67+38,17);
        }
        g.setColor(0xE2B964);
        // One of two fixed labels is drawn with anchor 40 (RIGHT|BOTTOM), chosen by whether both
        // slots are empty.
        if(saveSlots[0][0]==-1&&saveSlots[1][0]==-1){
            g.drawString("无存档记录",tools.Screen.centerX+67,tools.Screen.centerY+34,40);
        }else{
            g.drawString("读取界面",tools.Screen.centerX+67,tools.Screen.centerY+34,40);
        }
    }

    private final void paintSound(Graphics g){
        paintHeader(g);
        g.drawString(GameScreen.toggleOptions[2],tools.Screen.centerX,10,17);
        g.drawString(GameScreen.menuItems[1],tools.Screen.centerX-20,tools.Screen.centerY,Graphics.RIGHT|Graphics.TOP);
        if(GameState.soundEnabled) {
            g.drawString(GameScreen.toggleOptions[0],tools.Screen.centerX+35,tools.Screen.centerY,Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawString(GameScreen.toggleOptions[1],tools.Screen.centerX+35,tools.Screen.centerY,Graphics.LEFT|Graphics.TOP);
        }
        // Frame 2 is drawn at the bottom left here, in addition to the frame 4 that paintFooter
        // draws at the right.
        SpriteDraw.drawSpriteColumn(g,uiImages[7],2,29,15,0,tools.Screen.height-15);
    }

    private final void onMainSelect(){
        switch(menuIndex){
            case 0:
                owner.switchScreen(2);
                break;
            case 1:
                // loadSaveSlots switches to state 5 itself, while help and about must be loaded
                // before state changes so paint finds textLines filled.
                loadSaveSlots();
                break;
            case 2:
                loadHelpText();
                state=3;
                break;
            case 3:
                state=2;
                break;
            case 4:
                loadHelpText();
                state=7;
                break;
            case 5:
                owner.stopLoop();
                break;
        }
    }

    /**
     * Drops references to text, images and tile data, requesting collection between groups; load
     * must run again from its first stage before this screen is painted.
     */
    public final void reset(){
        textLines=null;
        System.gc();
        if(uiImages!=null){
            for(int i=0;i<uiImages.length;i++){
                uiImages[i]=null;
            }
            uiImages=null;
        }
        System.gc();
        if(menuImages!=null){
            for(int i=0;i<menuImages.length;i++){
                menuImages[i]=null;
            }
            menuImages=null;
        }
        if(resources!=null){
            resources=null;
        }
        tileData=null;
        fadeImage=null;
        System.gc();
    }

    /**
     * Picks one of the tile arrays by GameState.screenVariant, with 1 and 2 sharing lowerTiles;
     * any other variant, or a true verifyHash0(), leaves tileData unchanged.
     */
    private final void loadResources(){
        if(GameScreen.verifyHash0()) return;
        resources=new GameScreen();
        switch(GameState.screenVariant){
            case 0:
                tileData=resources.baseTiles;
                break;
            case 1:
            case 2:
                tileData=resources.lowerTiles;
                break;
            case 3:
                tileData=resources.upperTiles;
                break;
        }
    }

    /**
     * With hasUnderscoreTag, five images plus the fade sprite are loaded, and paintMainMenu only
     * reads indexes 3 and 4 under the same flag; otherwise three are loaded.
     */
    private final void loadMenuImages(){
        if(GameState.hasUnderscoreTag){
            menuImages=new Image[5];
            fadeImage=Draw.loadImage("/intro/white.png");
            menuImages[0]=Draw.loadImage("/menu/word.png");
            menuImages[1]=Draw.loadImage("/menu/arrow.png");
            menuImages[2]=Draw.loadImage("/menu/back.png");
            menuImages[3]=Draw.loadImage("/menu/wordBack.png");
            menuImages[4]=Draw.loadImage("/menu/clound.png");
        }else{
            menuImages=new Image[3];
            menuImages[0]=Draw.loadImage("/menu/word.png");
            menuImages[1]=Draw.loadImage("/menu/arrow.png");
            menuImages[2]=Draw.loadImage("/menu/back.png");
        }
    }

    private final void loadUiImages(){
        // Slot 5 stays null; paint and paintFooter read indexes 0 to 4 and 7.
        uiImages=new Image[8];
        uiImages[0]=Draw.loadImage("/ui/ui1.png");
        uiImages[1]=Draw.loadImage("/ui/ui3.png");
        uiImages[2]=Draw.loadImage("/ui/ui7.png");
        uiImages[3]=Draw.loadImage("/ui/ui8.png");
        uiImages[4]=Draw.loadImage("/ui/ui20.png");
        uiImages[5]=null;
        uiImages[6]=Draw.loadImage("/ui/55.png");
        uiImages[7]=Draw.loadImage("/ui/12.png");
    }

    /**
     * Runs one loading stage per call and then advances mode; stage 7 shows the main menu and
     * returns true, and for it alone mode is not advanced.
     */
    public final boolean load(){
        switch(mode){
            case 1:
                loadMenuImages();
                break;
            case 2:
                tickCount=0;
                menuIndex=0;
                page=0;
                fadeStep=9;
                offsetX=0;
                offsetY=0;
                // For example, a 176-pixel screen gives offsetY = -32.
                if(tools.Screen.height<208){
                    offsetY=(tools.Screen.height-208);
                }
                break;
            case 3:
                loadUiImages();
                break;
            case 4:
                // When hasDashTag is clear, any current player is stopped and closed before the
                // menu music replaces it, and the new one plays only if sound is enabled.
                if(!GameState.hasDashTag){
                    if(GameState.soundManager!=null) {
                        GameState.soundManager.stop();
                        GameState.soundManager.close();
                        GameState.soundManager=null;
                    }
                    GameState.soundManager = new SoundPlayer("/sound/menu.mid", 0, -1);
                    if(GameState.soundEnabled) {
                        GameState.soundManager.play();
                    }
                }
                break;
            case 5:
                helpPanel=new HelpPanel();
                break;
            case 6:
                loadResources();
                break;
            case 7:
                state=6;
                return true;
        }
        mode++;
        return false;
    }
}
