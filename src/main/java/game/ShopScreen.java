/*
 * Runs the shop screen, with a buy tab that lists fixed stock priced from game.GameScreen.registry
 * and a sell tab that lists the bag held by the menu screen's inventory. The frame loop calls
 * update to advance a shared tick, which drives key debounce, cursor blink, the name marquee and
 * paging of the detail text. paint draws the background and the active list, and in list mode it
 * adds the cursor, the item detail and the current dialog box. Key presses move through two
 * levels: state 0 picks a tab and state 1 walks the list, where a dialogState code selects the
 * confirm, quantity and result boxes. Result boxes advance themselves from paint through
 * advanceResult, so a purchase or sale finishes over several frames. enter or load must run
 * initLayout before the first paint, and reset drops the screen's references.
 */
package game;

import abcd.GameCanvas;
import elements.GameState;
import elements.ItemTable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tools.Draw;
import tools.GameScreen;
import tools.KeyState;
import tools.SpriteDraw;
import ui.Screen;

/**
 * Extends ui.Screen; the mode counter that load steps through is inherited from that base.
 */
public final class ShopScreen extends Screen {
    /**
     * Frame counter bumped by update and zeroed by each accepted key press and by resetState. Keys
     * are ignored until it reaches 4, the cursor hides when it is a multiple of 30, and detail
     * pages turn on multiples of 20.
     */
    public int tick = 0;
    /**
     * Frames a result box has been shown. advanceResult closes the box once this passes 10, and
     * the buy and sell success boxes hand over to their follow-up box when it equals 9.
     */
    private int resultTimer = 0;
    /**
     * Number of linesPerPage-sized pages in the wrapped detail text, computed by updatePageCount;
     * page is the one currently drawn.
     */
    public int pageCount = 1;
    public int page = 0;
    public game.GameScreen gameScreen = null;
    /**
     * Wrapped lines of infoText from Draw.wrapText. It is null when the sell tab has nothing to
     * describe, and drawItemDetail then skips the text.
     */
    public Vector lines = null;
    public String infoText = null;
    /**
     * Index of the highlighted entry in shopItems (buy tab) or inventory.items (sell tab);
     * moveCursor keeps it equal to scrollTop plus cursorRow.
     */
    private int selected = 0;
    /**
     * Row of the cursor inside the visible window, from 0 to visibleRows - 1.
     */
    private int cursorRow = 0;
    /**
     * Index of the first entry drawn in the list window.
     */
    private int scrollTop = 0;
    /**
     * 0 while choosing between the two tabs, 1 while moving through the chosen list.
     */
    private int state = 0;
    /**
     * 0 is the buy tab and 1 is the sell tab; it picks the list, the tile map, the dialog set and
     * the price shown in the detail.
     */
    private int tab = 0;
    private int tabX = 0;
    private int tabY = 0;
    private int detailX = 0;
    private int detailY = 0;
    private int listX = 0;
    private int listY = 0;
    /**
     * Rows shown at once, set by initLayout: 7 on wide layouts and 4 otherwise.
     */
    private int visibleRows = 0;
    private int rowHeight = 0;
    /**
     * Vertical inset that centres a text line inside a 24-pixel row; see computeTextBaseline.
     */
    private int textOffset = 0;
    /**
     * Vertical shift applied to the tile map and the gold display on narrow screens whose height
     * is not 208.
     */
    private int offsetY = 0;
    private int goldY = 0;
    private int linesPerPage = 0;
    private int detailWidth = 0;
    /**
     * Dialog code. 0 is none; 1 is buy confirm, 2 is gold below price, 4 is bought and 6 shows the
     * bought name. 10 is sell confirm, 11 is confirm for an equipped item, 12 is sold, 13 is a
     * quest-range id refused, 15 is the quantity choice and 16 shows the gold gained. Codes 4, 12
     * and 16 block all keys and advance only from paint.
     */
    private int dialogState = 0;
    /**
     * Per-unit sell price set by refreshInfo. A sale multiplies it by quantity in place before
     * adding gold, and the next refreshInfo sets it back to a unit price.
     */
    private int sellPrice = 0;
    /**
     * Amount chosen in the quantity dialog, kept between 1 and the stack size by wrapping.
     */
    private int quantity = 0;
    /**
     * Pixel width of the list column; it clips rows on narrow screens and decides in needsScroll
     * whether the selected text needs the marquee.
     */
    private int listWidth = 104;
    /**
     * True when the cursor sits in the upper half of the list. The quantity prompt is then drawn
     * 30 pixels below centre instead of 70 above.
     */
    private boolean quantityBelow = false;
    /**
     * Marquee state: scrolling is on when the selected text overflows, scrollX is the current left
     * shift and scrollMax is the overflow in pixels.
     */
    private boolean scrolling = false;
    private int scrollX = 0;
    private int scrollMax = 0;
    // shop stock: item id and buy price
    private int[][] shopItems = {{10, game.GameScreen.registry.prices[0]}, {11, game.GameScreen.registry.prices[1]}, {12, game.GameScreen.registry.prices[2]}, {13, game.GameScreen.registry.prices[3]}, {25, game.GameScreen.registry.prices[15]}, {26, game.GameScreen.registry.prices[16]}, {27, game.GameScreen.registry.prices[17]}, {28, game.GameScreen.registry.prices[18]}, {60, game.GameScreen.registry.prices[30]}, {61, game.GameScreen.registry.prices[31]}, {62, game.GameScreen.registry.prices[32]}, {63, game.GameScreen.registry.prices[33]}, {64, game.GameScreen.registry.prices[34]}, {65, game.GameScreen.registry.prices[35]}, {66, game.GameScreen.registry.prices[36]}, {67, game.GameScreen.registry.prices[37]}};
    /**
     * Name and description for each shop entry, index-aligned with shopItems and filled by
     * loadItemNames.
     */
    private String[][] itemTexts = null;
    /**
     * Tile maps for the background of the buy and sell tabs, chosen per screen variant by
     * loadImages.
     */
    private byte[][] buyTiles = null;
    private byte[][] sellTiles = null;
    /**
     * tools.GameScreen instance whose tile arrays loadImages reads.
     */
    private GameScreen tileSource = null;

    /**
     * Keeps only the game context. Layout, names and tiles are built later by initLayout, so enter
     * or load must run before paint.
     */
    public ShopScreen(GameCanvas canvas, game.GameScreen ctx) {
        super();
        this.gameScreen = ctx;
    }

    /**
     * Builds layout, item names and tile maps in a single call.
     */
    public final void enter() {
        this.initLayout();
    }

    /**
     * Spreads startup over repeated calls. Each call with mode below 7 increments mode and returns
     * false, and the call made while mode is 4 runs initLayout. The call that finds mode at 7
     * returns true without incrementing, so from mode 0 the eighth call reports completion.
     */
    public final boolean load() {
        switch (mode) {
            case 4: {
                this.initLayout();
                break;
            }
            case 7: {
                return true;
            }
        }
        mode++;
        return false;
    }

    public final void update() {
        // While the selected text overflows, scrollX grows one pixel per frame and wraps to 0 once
        // it passes scrollMax + 20. With scrollMax 30 it runs 0 to 50 and then restarts.
        if (this.scrolling) {
            this.scrollX = ++this.scrollX > this.scrollMax + 20 ? 0 : this.scrollX;
        } else {
            this.scrollX = 0;
        }
        // Detail pages cycle every 20 ticks once tick is past 5, wrapping to page 0. With 3 pages
        // they show 0, 1, 2, 0.
        if (this.pageCount > 1) {
            if (this.tick > 5 && this.tick % 20 == 0) {
                this.page = ++this.page > this.pageCount - 1 ? 0 : this.page;
            }
        }
        // Bounds the counter so it never overflows; the modulo checks elsewhere only need its low
        // values.
        if (++this.tick > 100000) {
            this.tick = 0;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(9605516);
        g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
        this.drawBackground(g);
        // State 0 draws just the current tab's list. State 1 layers the cursor, item detail and
        // the tab's own dialog on top, in that order, so the dialog is drawn last.
        switch (this.state) {
            case 0: {
                if (this.tab == 0) {
                    this.drawBuyList(g);
                    break;
                } else if (this.tab == 1) {
                    this.drawSellList(g);
                    break;
                }
                break;
            }
            case 1: {
                if (this.tab == 0) {
                    this.drawBuyList(g);
                    this.drawCursor(g);
                    this.drawItemDetail(g);
                    this.drawBuyDialog(g);
                    break;
                } else if (this.tab == 1) {
                    this.drawSellList(g);
                    this.drawCursor(g);
                    this.drawItemDetail(g);
                    this.drawSellDialog(g);
                    break;
                }
                break;
            }
        }
        // Footer is drawn after everything else so it sits on top.
        this.gameScreen.menuScreen.paintFooter(g);
    }

    private void drawBackground(Graphics g) {
        // Wide layouts add the full-screen frame image plus side borders from sprite rows, each 16
        // pixels wide, at both screen edges.
        if (abcd.GameState.isWide) {
            g.drawImage(this.gameScreen.menuScreen.images[1], 0, 0, 0);
            SpriteDraw.drawSpriteRow(g, this.gameScreen.menuScreen.images[7], 0, 16, 208, 0, 32);
            SpriteDraw.drawSpriteRow(g, this.gameScreen.menuScreen.images[7], 1, 16, 208, tools.Screen.width - 16, 32);
            SpriteDraw.drawSpriteRow(g, this.gameScreen.menuScreen.images[3], 0, 16, 23, 0, 240);
            SpriteDraw.drawSpriteRow(g, this.gameScreen.menuScreen.images[3], 1, 16, 23, tools.Screen.width - 16, 240);
        }
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the panel hangs up from the bottom
        // edge.
        g.drawImage(this.gameScreen.hudPanel.images[0], 0, tools.Screen.height, 36);
        // Tile map follows the tab, drawn with 16x16 tiles and shifted by offsetY.
        switch (this.tab) {
            case 0: {
                Draw.drawTileMap(g, this.buyTiles, this.gameScreen.menuScreen.images[2], 16, 16, 0, this.offsetY, 6);
                break;
            }
            case 1: {
                Draw.drawTileMap(g, this.sellTiles, this.gameScreen.menuScreen.images[2], 16, 16, 0, this.offsetY, 6);
                break;
            }
        }
        // Gold display: a panel frame at screen centre with GameState.gold drawn 70 pixels to its
        // right, both moved by offsetY.
        SpriteDraw.drawSpriteFrame(g, this.gameScreen.hudPanel.images[1], 4, 1, 26, 13, tools.Screen.centerX, this.goldY + this.offsetY);
        Draw.drawNumber(g, this.gameScreen.hudPanel.images[2], 6, 7, tools.Screen.centerX + 70, this.goldY + 10 + this.offsetY, GameState.gold);
    }

    private final void drawCursor(Graphics g) {
        // Cursor blinks off for one frame out of every 30.
        if (this.tick % 30 != 0) {
            g.drawImage(this.gameScreen.menuScreen.images[5], this.listX - 20, this.listY + this.cursorRow * this.rowHeight + 3, 0);
        }
        // Up and down markers appear only with no dialog open and bob one pixel with tick % 2. The
        // lower one sits below the last visible row using a fixed 26-pixel spacing.
        if (this.dialogState == 0) {
            SpriteDraw.drawSpriteColumn(g, this.gameScreen.menuScreen.images[6], 0, 7, 7, tools.Screen.width - 27, this.listY - this.tick % 2);
            SpriteDraw.drawSpriteColumn(g, this.gameScreen.menuScreen.images[6], 1, 7, 7, tools.Screen.width - 27, this.listY + this.visibleRows * 26 + this.tick % 2);
        }
    }

    private final void drawItemDetail(Graphics g) {
        // Not drawn during result boxes 4, 12 and 16.
        if (this.dialogState != 4 && this.dialogState != 12 && this.dialogState != 16) {
            int id;
            int icon = 0;
            if (this.tab == 0) {
                id = this.itemIdAt(this.selected);
                icon = ItemTable.getGroup(id);
            } else if (this.tab == 1) {
                // With an empty bag there is nothing to describe, so the detail area stays blank.
                if (this.gameScreen.menuScreen.inventory.itemCount <= 0) return;
                id = this.gameScreen.menuScreen.inventory.items[this.selected][0];
                icon = ItemTable.getGroup(id);
            }
            // Icon sheet holds five 24x24 frames per row, so group 7 is drawn from column 2, row
            // 1.
            SpriteDraw.drawSpriteFrame(g, this.gameScreen.menuScreen.images[13], icon % 5, icon / 5, 24, 24, this.detailX, this.detailY + 6);
            g.setColor(-1);
            g.setFont(Draw.font);
            if (this.lines != null) {
                g.setClip(this.detailX + 26, this.detailY, this.detailWidth - 2, Draw.lineHeight * this.linesPerPage);
                for (int i = 0; i < this.lines.size(); i++) {
                    g.drawString((String)this.lines.elementAt(i), this.detailX + 26, this.detailY + i * Draw.lineHeight - this.page * Draw.lineHeight * this.linesPerPage, 20);
                }
                g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            }
        }
    }

    private final void drawSellDialog(Graphics g) {
        // Sell confirm stays open until onKeyPressed handles a key.
        if (this.dialogState == 10) {
            Draw.drawTextBox(g, "\u662f\u5426\u51fa\u552e", tools.Screen.centerX, tools.Screen.centerY, 9605516, 16777134, 0, -1, 0, 0);
            return;
        }
        if (this.dialogState > 10 && this.dialogState < 15) {
            String text = "";
            // Code 11 has no timer; it waits for a key like the confirm box.
            if (this.dialogState == 11) {
                text = "\u5df2\u88c5\u5907 \u662f\u5426\u51fa\u552e";
            } else if (this.dialogState == 12) {
                text = "\u51fa\u552e\u6210\u529f";
                this.advanceResult();
                if (this.resultTimer == 9) {
                    this.resultTimer = 0;
                    this.dialogState = 16;
                }
            } else if (this.dialogState == 13) {
                text = "\u4efb\u52a1\u7269\u54c1 \u65e0\u6cd5\u4ea4\u6613";
                this.advanceResult();
            }
            Draw.drawTextBox(g, text, tools.Screen.centerX, tools.Screen.centerY, 9605516, 16777134, 0, -1, 0, 0);
            return;
        }
        if (this.dialogState == 15) {
            // Arrows are placed half the width of a three-digit number to either side of centre.
            int arrowOffset = Draw.stringWidth("888") >> 1;
            if (this.quantityBelow) {
                Draw.drawTextBox(g, "\u8bf7\u9009\u62e9\u6570\u91cf", tools.Screen.centerX, tools.Screen.centerY + 30, 9605516, 16777134, 0, -1, 0, 0);
                this.drawQuantity(g, arrowOffset, tools.Screen.centerY + 30);
            } else {
                Draw.drawTextBox(g, "\u8bf7\u9009\u62e9\u6570\u91cf", tools.Screen.centerX, tools.Screen.centerY - 70, 9605516, 16777134, 0, -1, 0, 0);
                this.drawQuantity(g, arrowOffset, tools.Screen.centerY - 70);
            }
            return;
        }
        if (this.dialogState == 16) {
            // Displayed amount is doubled when equip slot 2 holds item 65. The gold itself was
            // already added in onKeyPressed through GameState.addGold.
            if (GameState.equippedItems[2] == 65) {
                Draw.drawTextBox(g, "\u83b7\u5f97 " + this.sellPrice * 2 + "\u91d1", tools.Screen.centerX, tools.Screen.centerY, 9605516, 16777134, 0, -1, 0, 0);
            } else {
                Draw.drawTextBox(g, "\u83b7\u5f97 " + this.sellPrice + "\u91d1", tools.Screen.centerX, tools.Screen.centerY, 9605516, 16777134, 0, -1, 0, 0);
            }
            // After more than 10 frames advanceResult closes this box and returns to the list, or
            // to tab choice when the bag is empty.
            this.advanceResult();
        }
    }

    private final void drawQuantity(Graphics g, int arrowOffset, int boxY) {
        // Number bar sits one line below the prompt's y, with a black fill as wide as the prompt
        // text plus 7 pixels on each side.
        int y = boxY + Draw.lineHeight + 1;
        int size = Draw.stringWidth("\u8bf7\u9009\u62e9\u6570\u91cf");
        g.setColor(0);
        g.fillRect(tools.Screen.centerX - ((size >> 1) + 7), y, size + 14, Draw.lineHeight);
        g.setColor(14858596);
        // Direction 0 and 1 draw the left and right arrows, jittering one pixel with tick % 2.
        Draw.drawArrow(g, tools.Screen.centerX - arrowOffset - 4 + this.tick % 2, y + (Draw.fontHeight >> 1), 0);
        Draw.drawArrow(g, tools.Screen.centerX + arrowOffset + 4 + this.tick % 2, y + (Draw.fontHeight >> 1), 1);
        g.setColor(-1);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER.
        g.drawString("" + this.quantity, tools.Screen.centerX, y, 17);
    }

    private final void drawBuyDialog(Graphics g) {
        String text;
        // Buy confirm stays open until handleBuyKey handles a key.
        if (this.dialogState == 1) {
            Draw.drawTextBox(g, "\u662f\u5426\u8d2d\u4e70", tools.Screen.centerX, tools.Screen.centerY, 9605516, 16777134, 0, -1, 0, 0);
            return;
        }
        // Code 2 shows its text and closes after more than 10 frames. For code 4 the check comes
        // before the advanceResult at the end, so the switch to 6 happens on the tenth frame after
        // the purchase.
        if (this.dialogState > 1 && this.dialogState <= 5) {
            text = "";
            switch (this.dialogState) {
                case 2: {
                    text = "\u91d1\u989d\u4e0d\u8db3";
                    break;
                }
                case 4: {
                    text = "\u8d2d\u4e70\u6210\u529f";
                    if (this.resultTimer == 9) {
                        this.resultTimer = 0;
                        this.dialogState = 6;
                    }
                    break;
                }
            }
        } else {
            // Code 6 shows the list name of the bought entry, including the " x5" suffix for the
            // pack, and closes through advanceResult.
            if (this.dialogState != 6) return;
            text = "\u83b7\u5f97" + this.itemTexts[this.selected][0];
        }
        Draw.drawTextBox(g, text, tools.Screen.centerX, tools.Screen.centerY, 9605516, 16777134, 0, -1, 0, 0);
        this.advanceResult();
    }

    private final void drawBuyList(Graphics g) {
        // Two header frames take swapped column values compared with drawSellList, which marks
        // which tab is active.
        SpriteDraw.drawSpriteFrame(g, this.gameScreen.menuScreen.images[4], 0, 4, 26, 16, this.tabX, this.tabY);
        SpriteDraw.drawSpriteFrame(g, this.gameScreen.menuScreen.images[4], 1, 5, 26, 16, this.tabX, this.tabY + 36);
        // Clipping is applied only on narrow layouts, limiting rows to listWidth by 118 pixels.
        if (!abcd.GameState.isWide) {
            g.setClip(this.listX, this.listY, this.listWidth, 118);
        }
        // Draws the window from scrollTop for visibleRows rows; the 16 shop entries outnumber both
        // the 4 and 7 row layouts.
        for (int i = this.scrollTop; i < this.visibleRows + this.scrollTop; i++) {
            g.setFont(Draw.font);
            g.setColor(-1);
            // Only the selected row is shifted left by scrollX for the marquee.
            if (this.selected == i) {
                g.drawString(this.itemTexts[i][0], this.listX - this.scrollX, this.listY + (i - this.scrollTop) * this.rowHeight + this.textOffset, 0);
            } else {
                g.drawString(this.itemTexts[i][0], this.listX, this.listY + (i - this.scrollTop) * this.rowHeight + this.textOffset, 0);
            }
        }
        if (!abcd.GameState.isWide) {
            g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        }
    }

    private final void drawSellList(Graphics g) {
        SpriteDraw.drawSpriteFrame(g, this.gameScreen.menuScreen.images[4], 1, 4, 26, 16, this.tabX, this.tabY);
        SpriteDraw.drawSpriteFrame(g, this.gameScreen.menuScreen.images[4], 0, 5, 26, 16, this.tabX, this.tabY + 36);
        g.setFont(Draw.font);
        if (!abcd.GameState.isWide) {
            g.setClip(this.listX, this.listY, this.listWidth, 118);
        }
        // With fewer bag entries than rows, all entries are drawn from the top with no scrolling.
        // Otherwise the same scrollTop window as the buy list is used. An empty bag draws nothing,
        // and slots with id -1 leave their row blank.
        if (this.gameScreen.menuScreen.inventory.itemCount > 0 && this.gameScreen.menuScreen.inventory.itemCount < this.visibleRows) {
            for (int i = 0; i < this.gameScreen.menuScreen.inventory.itemCount; i++) {
                if (this.gameScreen.menuScreen.inventory.items[i][0] != -1) {
                    g.setColor(-1);
                    if (this.selected == i) {
                        // Row text is the item name, two spaces, "x" and the stack count, matching
                        // what needsScroll measures.
                        g.drawString(this.gameScreen.menuScreen.inventory.itemName(i) + "  x" + this.gameScreen.menuScreen.inventory.items[i][1], this.listX - this.scrollX, this.listY + i * this.rowHeight + this.textOffset, 0);
                    } else {
                        g.drawString(this.gameScreen.menuScreen.inventory.itemName(i) + "  x" + this.gameScreen.menuScreen.inventory.items[i][1], this.listX, this.listY + i * this.rowHeight + this.textOffset, 0);
                    }
                }
            }
        } else if (this.gameScreen.menuScreen.inventory.itemCount >= this.visibleRows) {
            for (int i = this.scrollTop; i < this.visibleRows + this.scrollTop; i++) {
                if (this.gameScreen.menuScreen.inventory.items[i][0] != -1) {
                    g.setColor(-1);
                    if (this.selected == i) {
                        g.drawString(this.gameScreen.menuScreen.inventory.itemName(i) + "  x" + this.gameScreen.menuScreen.inventory.items[i][1], this.listX - this.scrollX, this.listY + (i - this.scrollTop) * this.rowHeight + this.textOffset, 0);
                    } else {
                        g.drawString(this.gameScreen.menuScreen.inventory.itemName(i) + "  x" + this.gameScreen.menuScreen.inventory.items[i][1], this.listX, this.listY + (i - this.scrollTop) * this.rowHeight + this.textOffset, 0);
                    }
                }
            }
        }
        if (!abcd.GameState.isWide) {
            g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        }
    }

    private final void advanceResult() {
        // Called once per painted frame by the result boxes, and it closes the box after more than
        // 10 frames. After a sale (16), an empty bag sends the screen back to tab choice with the
        // inventory index rebuilt. Otherwise the detail is recomputed for the reset selection.
        if (++this.resultTimer > 10) {
            if (this.dialogState == 16) {
                if (this.gameScreen.menuScreen.inventory.itemCount == 0) {
                    this.resetState();
                    this.cursorRow = 0;
                    this.state = 0;
                    this.gameScreen.menuScreen.inventory.rebuildIndex();
                    return;
                } else {
                    // refreshInfo also restores sellPrice to the unit price of the newly selected
                    // entry.
                    this.refreshInfo();
                }
            }
            this.dialogState = 0;
            this.resultTimer = 0;
        }
    }

    private boolean hasEquippedItem() {
        // True when the selected bag item's id is in any of the three equipment slots.
        if (GameState.equippedItems[0] != this.gameScreen.menuScreen.inventory.items[this.selected][0] && GameState.equippedItems[1] != this.gameScreen.menuScreen.inventory.items[this.selected][0] && GameState.equippedItems[2] != this.gameScreen.menuScreen.inventory.items[this.selected][0]) {
            return false;
        }
        return true;
    }

    public final void onKeyPressed(int keyCode) {
        keyCode = KeyState.normalizeKey(keyCode);
        // Result boxes advance on their own, so keys are dropped while they show.
        if (this.dialogState == 4 || this.dialogState == 12 || this.dialogState == 16) return;
        // Debounce: a key is accepted only after 4 updates since the previous one. Zeroing tick
        // also restarts page cycling, and the marquee stops until the next selection change turns
        // it back on.
        if (this.tick < 4) return;
        this.tick = 0;
        this.scrolling = false;
        this.scrollX = 0;
        switch (this.state) {
            case 0: {
                this.handleMenuKey(keyCode);
                break;
            }
            case 1: {
                if (this.dialogState == 0) {
                    this.handleListKey(keyCode);
                    break;
                } else if (this.dialogState == 1) {
                    this.handleBuyKey(keyCode);
                    break;
                } else if (this.dialogState == 10) {
                    int id = this.gameScreen.menuScreen.inventory.items[this.selected][0];
                    int stock = this.gameScreen.menuScreen.inventory.items[this.selected][1];
                    // Codes -5 and -6 confirm; -7 falls through to resetState and closes the
                    // dialog; any other key is ignored.
                    if (keyCode == -5 || keyCode == -6) {
                        // quest items cannot be sold
                        if (id >= this.gameScreen.menuScreen.inventory.questItemMinId && id <= this.gameScreen.menuScreen.inventory.questItemMaxId) {
                            this.dialogState = 13;
                            return;
                        }
                        // Single item: sold at once unless it is equipped, in which case code 11
                        // asks again. The price is multiplied by a quantity of 1, and the
                        // selection returns to the first row.
                        if (stock == 1) {
                            if (this.hasEquippedItem()) {
                                this.dialogState = 11;
                                return;
                            }
                            if (this.gameScreen.menuScreen.inventory.consume(id, stock)) {
                                this.quantity = 1;
                                this.sellPrice *= this.quantity;
                                GameState.addGold(this.sellPrice);
                                this.dialogState = 12;
                                this.selected = 0;
                                this.cursorRow = 0;
                                this.scrollTop = 0;
                            }
                            return;
                        }
                        // For a stack, the quantity starts at the full stack. An equipped item
                        // goes through code 11 first, and confirming there leads on to 15.
                        this.quantityBelow = (this.cursorRow <= this.visibleRows >> 1);
                        this.quantity = stock;
                        if (this.hasEquippedItem()) {
                            this.dialogState = 11;
                            return;
                        }
                        this.dialogState = 15;
                        return;
                    }
                    if (keyCode != -7) return;
                } else if (this.dialogState == 11) {
                    if (keyCode == -5 || keyCode == -6) {
                        int id = this.gameScreen.menuScreen.inventory.items[this.selected][0];
                        // For a stack, code 11 only opens the quantity dialog; quantity was
                        // already set to the stack size by the code-10 branch.
                        if (this.gameScreen.menuScreen.inventory.items[this.selected][1] > 1) {
                            this.dialogState = 15;
                            return;
                        }
                        // consume returning false leaves the dialog at 11 with nothing changed.
                        if (this.gameScreen.menuScreen.inventory.consume(id, 1)) {
                            // Selling an equipped item clears the first slot holding it, and
                            // recalculateAttributes is called after the change.
                            if (GameState.equippedItems[0] == id) {
                                GameState.equippedItems[0] = -1;
                                GameState.recalculateAttributes();
                            } else {
                                if (GameState.equippedItems[1] == id) {
                                    GameState.equippedItems[1] = -1;
                                    GameState.recalculateAttributes();
                                } else {
                                    if (GameState.equippedItems[2] == id) {
                                        GameState.equippedItems[2] = -1;
                                        GameState.recalculateAttributes();
                                    }
                                }
                            }
                            this.quantity = 1;
                            this.sellPrice *= this.quantity;
                            GameState.addGold(this.sellPrice);
                            this.dialogState = 12;
                            this.selected = 0;
                            this.cursorRow = 0;
                            this.scrollTop = 0;
                        }
                        return;
                    }
                    if (keyCode != -7) return;
                } else if (this.dialogState == 15) {
                    // Keys here: -7 cancels through resetState, -5 and -6 sell the chosen amount,
                    // -4 raises the amount and -3 lowers it.
                    int id = this.gameScreen.menuScreen.inventory.items[this.selected][0];
                    int stock = this.gameScreen.menuScreen.inventory.items[this.selected][1];
                    switch (keyCode) {
                        case -7: {
                            break;
                        }
                        case -6:
                        case -5: {
                            if (this.gameScreen.menuScreen.inventory.consume(id, this.quantity)) {
                                // Equipment slots are cleared only when the whole stack is sold; a
                                // partial sale leaves them as they are.
                                if (this.quantity == stock) {
                                    if (GameState.equippedItems[0] == id) {
                                        GameState.equippedItems[0] = -1;
                                        GameState.recalculateAttributes();
                                    } else {
                                        if (GameState.equippedItems[1] == id) {
                                            GameState.equippedItems[1] = -1;
                                            GameState.recalculateAttributes();
                                        } else {
                                            if (GameState.equippedItems[2] == id) {
                                                GameState.equippedItems[2] = -1;
                                                GameState.recalculateAttributes();
                                            }
                                        }
                                    }
                                }
                                // Converts the unit price to a total, for example 50 × 3 = 150.
                                this.sellPrice *= this.quantity;
                                GameState.addGold(this.sellPrice);
                                this.dialogState = 12;
                                this.selected = 0;
                                this.cursorRow = 0;
                                this.scrollTop = 0;
                            }
                            return;
                        }
                        case -4: {
                            // Raising past the stack wraps: with stock 3, quantity 3 becomes 1.
                            this.quantity = ++this.quantity > stock ? 1 : this.quantity;
                            return;
                        }
                        case -3: {
                            // Lowering below 1 wraps to the full stack: with stock 3, quantity 1
                            // becomes 3.
                            this.quantity = --this.quantity < 1 ? stock : this.quantity;
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                } else {
                    return;
                }
                // Reached only by -7 in codes 10, 11 and 15. It closes the dialog but keeps the
                // list and its selection.
                this.resetState();
                break;
            }
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onPointer(int type, int data) {
    }

    /**
     * Keys while choosing a tab.
     */
    private final void handleMenuKey(int keyCode) {
        if (GameScreen.verifyHash1()) return;
        switch (keyCode) {
            // Leaving the shop sets the game's state to 0 and resets the inventory view. It then
            // resumes the dialog script by marking the step done and calling advance, and zeroes
            // game.GameScreen.frame.
            case -7: {
                this.resetState();
                game.GameScreen.state = 0;
                this.cursorRow = 0;
                this.scrolling = false;
                this.gameScreen.menuScreen.inventory.resetView();
                this.gameScreen.subScreen.dialog.stepDone = true;
                dialog.DialogScript.ready = true;
                this.gameScreen.subScreen.dialog.advance();
                game.GameScreen.frame = 0;
                break;
            }
            case -1:
            case -3: {
                // With two tabs, both the left codes and the right codes toggle: tab 0 becomes 1
                // and tab 1 becomes 0. The selection is reset each time.
                this.tab = --this.tab < 0 ? 1 : 0;
                this.resetSelection();
                break;
            }
            case -2:
            case -4: {
                this.tab = ++this.tab > 1 ? 0 : 1;
                this.resetSelection();
                break;
            }
            case -5:
            case -6: {
                // Entering the list needs no check on the buy tab, but the sell tab opens only
                // when the bag has items. needsScroll runs after selected is set so it measures
                // the first entry.
                if (this.tab == 0) {
                    this.selected = 0;
                    this.refreshInfo();
                    this.state = 1;
                    this.scrolling = this.needsScroll();
                    break;
                } else if (this.tab == 1 && this.gameScreen.menuScreen.inventory.itemCount > 0) {
                    this.selected = 0;
                    this.refreshInfo();
                    this.state = 1;
                    this.scrolling = this.needsScroll();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Puts the cursor and window back on the first entry and resets the inventory's own view.
     */
    private final void resetSelection() {
        this.selected = 0;
        this.cursorRow = 0;
        this.scrollTop = 0;
        this.gameScreen.menuScreen.inventory.resetView();
    }

    /**
     * Keys while moving through a list. moveSelection receives -1 for up and -2 for down, which
     * are the codes moveCursor matches.
     */
    private final void handleListKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case -3: {
                this.moveSelection(-1);
                break;
            }
            case -2:
            case -4: {
                this.moveSelection(-2);
                break;
            }
            case -5:
            case -6: {
                // Confirm opens the buy confirm (1) or the sell confirm (10) for the selected
                // entry.
                if (this.tab == 0) {
                    this.dialogState = 1;
                    return;
                } else if (this.tab == 1) {
                    this.dialogState = 10;
                    return;
                }
                break;
            }
            // Back to tab choice with the cursor and window at the top. selected is reset on the
            // next confirm in handleMenuKey.
            case -7: {
                this.resetState();
                this.cursorRow = 0;
                this.scrollTop = 0;
                this.state = 0;
                break;
            }
        }
    }

    /**
     * Keys in the buy confirm: -7 closes it, and -5 or -6 try to buy the selected entry.
     */
    private final void handleBuyKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                this.resetState();
                break;
            }
            case -6:
            case -5: {
                // Gold below the price opens code 2 and leaves gold and bag unchanged.
                if (GameState.gold < this.shopItems[this.selected][1]) {
                    this.dialogState = 2;
                    this.resultTimer = 0;
                    return;
                } else if (GameState.gold >= this.shopItems[this.selected][1]) {
                    // Deducts the price and adds the item. Then code 4 with the timer at 0 lets
                    // paint run the 4 then 6 sequence.
                    GameState.gold -= this.shopItems[this.selected][1];
                    // item 67 is sold in packs of five
                    if (this.shopItems[this.selected][0] == 67) {
                        this.gameScreen.menuScreen.inventory.addItem(67, 5);
                    } else {
                        this.gameScreen.menuScreen.inventory.addItem(this.shopItems[this.selected][0], 1);
                    }
                    this.resultTimer = 0;
                    this.dialogState = 4;
                    return;
                }
                break;
            }
        }
    }

    /**
     * Maps a shop index to its item id, giving -1 for an index outside shopItems.
     */
    private final int itemIdAt(int index) {
        if (GameScreen.verifyHash1()) return 0;
        if (index >= 0 && index < this.shopItems.length) {
            return this.shopItems[index][0];
        }
        return -1;
    }

    /**
     * Computes the last cursor row and last index for the active list. Examples: buy tab, narrow
     * layout gives 3 and 15; sell tab with 2 items gives 1 and 1; sell tab with 9 items, narrow,
     * gives 3 and 8. The detail is then refreshed for the new selection.
     */
    private final void moveSelection(int keyCode) {
        int lastRow = 0;
        int lastIndex = 0;
        if (this.tab == 0) {
            lastRow = this.visibleRows - 1;
            lastIndex = this.shopItems.length - 1;
        } else if (this.tab == 1) {
            if (this.gameScreen.menuScreen.inventory.itemCount < this.visibleRows) {
                lastRow = this.gameScreen.menuScreen.inventory.itemCount - 1;
                lastIndex = this.gameScreen.menuScreen.inventory.itemCount - 1;
            } else if (this.gameScreen.menuScreen.inventory.itemCount >= this.visibleRows) {
                lastRow = this.visibleRows - 1;
                lastIndex = this.gameScreen.menuScreen.inventory.itemCount - 1;
            }
        }
        this.moveCursor(keyCode, lastRow, lastIndex);
        this.refreshInfo();
    }

    /**
     * Moves selected with wrap-around and keeps selected equal to scrollTop plus cursorRow, either
     * by moving the cursor or by scrolling the window.
     */
    private final void moveCursor(int keyCode, int lastRow, int lastIndex) {
        switch (keyCode) {
            case -1:
            case -3: {
                this.selected = --this.selected < 0 ? lastIndex : this.selected;
                // Up from the very first entry jumps to the end. On the narrow buy list that is
                // cursorRow 3, scrollTop 12 and selected 15.
                if (this.cursorRow == 0 && this.scrollTop == 0) {
                    this.cursorRow = lastRow;
                    this.scrollTop = lastIndex - lastRow;
                    break;
                } else if (this.cursorRow == 0 && this.scrollTop > 0) {
                    this.scrollTop--;
                    break;
                } else if (this.cursorRow > 0) {
                    this.cursorRow--;
                    break;
                }
                break;
            }
            case -2:
            case -4: {
                this.selected = ++this.selected > lastIndex ? 0 : this.selected;
                // Down from the very last entry wraps to the top with the window back at 0.
                if (this.cursorRow == lastRow && this.scrollTop == lastIndex - lastRow) {
                    this.cursorRow = 0;
                    this.scrollTop = 0;
                    break;
                } else if (this.cursorRow != lastRow || this.scrollTop >= lastIndex - lastRow) {
                    if (this.cursorRow < lastRow) {
                        this.cursorRow++;
                        break;
                    }
                } else {
                    this.scrollTop++;
                    break;
                }
                break;
            }
        }
        // Marquee is recomputed for the newly selected text.
        this.scrolling = this.needsScroll();
    }

    private final boolean needsScroll() {
        // scrollMax is how many pixels the selected row's text (goods name, or bag name and count)
        // overflows the list width, and it sets how far the marquee runs.
        int width = Draw.stringWidth(this.tab == 0 ? this.itemTexts[this.selected][0] : this.gameScreen.menuScreen.inventory.itemName(this.selected) + "  x" + this.gameScreen.menuScreen.inventory.items[this.selected][1]);
        if (this.listWidth < width) {
            this.scrollMax = width - this.listWidth;
            return true;
        }
        this.scrollMax = 0;
        return false;
    }

    /**
     * Clears the dialog, the timers and the marquee, but leaves the cursor, window and selection
     * as they are.
     */
    private final void resetState() {
        this.tick = 0;
        this.dialogState = 0;
        this.resultTimer = 0;
        this.scrolling = false;
    }

    /**
     * Resets to tab choice, then builds the names, text inset and tile maps before setting the
     * layout positions for wide or narrow screens.
     */
    private final void initLayout() {
        this.state = 0;
        this.loadItemNames();
        this.computeTextBaseline();
        this.loadImages();
        if (abcd.GameState.isWide) {
            this.offsetY = 0;
            this.tabX = 22;
            this.tabY = 48;
            this.visibleRows = 7;
            this.rowHeight = 26;
            this.detailX = 22;
            this.detailY = tools.Screen.height - 44;
            this.listX = 72;
            this.listY = 52;
            this.goldY = 36;
            this.scrolling = false;
        } else {
            // Narrow vertical shift: a height of 176 gives -32, a height of 220 gives 12 (and then
            // also moves the tabs and list down), and any other height gives 0.
            this.offsetY = tools.Screen.height < 208 ? tools.Screen.height - 208 : tools.Screen.height == 220 ? 12 : 0;
            this.tabX = 6;
            this.tabY = 16;
            this.visibleRows = 4;
            this.rowHeight = 26;
            this.detailX = 22;
            this.detailY = tools.Screen.height - 44;
            this.listX = 52;
            this.listY = 20;
            this.goldY = 4;
            this.listWidth = 104;
            if (tools.Screen.height == 220) {
                this.tabY += this.offsetY;
                this.listY += this.offsetY;
            }
        }
        // Detail text width: 110 on a 176-wide screen, otherwise the width minus 70; 240 gives
        // 170.
        this.detailWidth = tools.Screen.width == 176 ? 110 : tools.Screen.width - 44 - 26;
        this.linesPerPage = 2;
        this.resultTimer = 0;
        this.pageCount = 1;
        this.page = 0;
    }

    private void computeTextBaseline() {
        // Centres a text line in a 24-pixel row: a 16-pixel font gives 4, and a font of 24 or more
        // gives 0.
        this.textOffset = Draw.font.getHeight() >= 24 ? 0 : (24 - Draw.font.getHeight()) / 2;
    }

    /**
     * Fills the name table from the registry: entries 0–3 from weaponEntries, 4–7 from
     * armorEntries and 8–15 from itemEntries[i - 8]. Entry 15, item 67, gets " x5" to match the
     * five-pack that handleBuyKey adds.
     */
    private void loadItemNames() {
        this.itemTexts = new String[this.shopItems.length][2];
        for (int i = 0; i < this.shopItems.length; i++) {
            if (i < 4) {
                this.itemTexts[i][0] = game.GameScreen.registry.weaponEntries[i][0];
                this.itemTexts[i][1] = game.GameScreen.registry.weaponEntries[i][1];
            } else if (i >= 4 && i < 8) {
                this.itemTexts[i][0] = game.GameScreen.registry.armorEntries[i - 4][0];
                this.itemTexts[i][1] = game.GameScreen.registry.armorEntries[i - 4][1];
            } else if (i >= 8) {
                if (i == 15) {
                    this.itemTexts[i][0] = game.GameScreen.registry.itemEntries[i - 8][0] + " x5";
                } else {
                    this.itemTexts[i][0] = game.GameScreen.registry.itemEntries[i - 8][0];
                }
                this.itemTexts[i][1] = game.GameScreen.registry.itemEntries[i - 8][1];
            }
        }
    }

    /**
     * Drops the old text and calls System.gc before building a fresh Vector, and resets paging to
     * the first page.
     */
    private final void refreshInfo() {
        this.lines = null;
        this.infoText = null;
        System.gc();
        this.lines = new Vector();
        this.pageCount = 1;
        this.page = 0;
        if (this.tab == 0) {
            // Buy detail is a single string of name, price label, price, currency and description,
            // wrapped below.
            this.infoText = this.itemTexts[this.selected][0] + " " + "\u8d2d\u4e70\u4ef7\u683c\uff1a" + this.shopItems[this.selected][1] + "\u91d1" + " " + this.itemTexts[this.selected][1];
        } else if (this.tab == 1) {
            // An empty first bag slot leaves lines null, so drawItemDetail shows no text.
            if (this.gameScreen.menuScreen.inventory.items[0][0] == -1) {
                this.lines = null;
                this.infoText = null;
                return;
            }
            int id = this.gameScreen.menuScreen.inventory.items[this.selected][0];
            // items sell for a quarter of their price; item 67 is priced per pack of five
            if (id == 67) {
                // Example: a price of 100 gives 100 >> 2 = 25, then 25 / 5 = 5 per single unit;
                // the integer division drops any remainder.
                this.sellPrice = (game.GameScreen.registry.getPrice(id) >> 2) / 5;
            } else {
                this.sellPrice = game.GameScreen.registry.getPrice(id) >> 2;
            }
            this.infoText = this.gameScreen.menuScreen.inventory.itemName(this.selected) + " " + "\u51fa\u552e\u4ef7\u683c\uff1a" + this.sellPrice + "\u91d1" + " " + this.gameScreen.menuScreen.inventory.itemDesc(this.selected);
        }
        // Wraps to the detail width minus 8 pixels, then recounts pages for the update loop.
        Draw.wrapText(this.lines, this.infoText, this.detailWidth - 8, 0);
        this.updatePageCount();
    }

    /**
     * Ceiling division of lines by linesPerPage: 5 lines at 2 per page gives 3 pages, 4 lines give
     * 2, and 1 line per page gives one page per line.
     */
    private void updatePageCount() {
        if (this.linesPerPage == 1) {
            this.pageCount = this.lines.size();
        } else if (this.lines.size() <= this.linesPerPage) {
            this.pageCount = 1;
        } else if (this.lines.size() % this.linesPerPage == 0) {
            this.pageCount = this.lines.size() / this.linesPerPage;
        } else {
            this.pageCount = this.lines.size() / this.linesPerPage + 1;
        }
    }

    /**
     * Clears the name table, tile maps, detail text and the game context, calling System.gc before
     * and after. The screen must not be used after this call.
     */
    public final void reset() {
        if (this.itemTexts != null) {
            for (int i = 0; i < this.itemTexts.length; i++) {
                this.itemTexts[i][0] = null;
                this.itemTexts[i][1] = null;
            }
            this.itemTexts = null;
        }
        System.gc();
        this.tileSource = null;
        this.buyTiles = null;
        this.sellTiles = null;
        this.infoText = null;
        this.lines = null;
        this.gameScreen = null;
        System.gc();
    }

    /**
     * Picks the buy and sell tile pairs by screen variant; variants 1 and 2 share the same pair.
     * Any other variant leaves both fields as they were.
     */
    private final void loadImages() {
        if (GameScreen.verifyHash0()) return;
        this.tileSource = new GameScreen();
        switch (abcd.GameState.screenVariant) {
            case 0: {
                this.buyTiles = this.tileSource.labTilesA;
                this.sellTiles = this.tileSource.labTilesB;
                break;
            }
            case 1: {
                this.buyTiles = this.tileSource.dungeonTilesA;
                this.sellTiles = this.tileSource.dungeonTilesB;
                break;
            }
            case 2: {
                this.buyTiles = this.tileSource.dungeonTilesA;
                this.sellTiles = this.tileSource.dungeonTilesB;
                break;
            }
            case 3: {
                this.buyTiles = this.tileSource.dungeonTilesC;
                this.sellTiles = this.tileSource.dungeonTilesD;
                break;
            }
            default: {
                return;
            }
        }
    }
}
