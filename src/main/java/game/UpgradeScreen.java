/*
 * Shows the player's inventory as a scrolling list with a wrapped description of the selected row,
 * and lets two special items act on it: id 67 is consumed to call GameState.restoreAll, and id 66
 * starts an upgrade that raises the equipped weapon or armor id by 5. items is the master list,
 * and rebuildIndex copies its rows into weapons, armors and gems and recounts them; addItem and
 * consume call it after each change. The host calls update each frame, handleKey on input and
 * paint to draw, and mode decides what each of these does. Each cursor move or list reset ends
 * with loadDescription so that the description matches the selected row.
 */
package game;

import elements.GameState;
import elements.ItemTable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tools.Draw;
import tools.GameScreen;
import tools.KeyState;
import tools.Screen;
import tools.SpriteDraw;

public final class UpgradeScreen {
    private MenuScreen host = null;
    /**
     * Mode 0 browses the list, 1 picks weapon or armor for an upgrade, 2 runs the progress bar, 3
     * shows success, 5 and 6 show refusal messages, and 50 shows the potion message; update
     * returns the timed modes 3, 5, 6 and 50 to 0.
     */
    private int mode = 0;
    /**
     * In mode 1, 0 targets GameState.equippedItems[0] and 1 targets equippedItems[1]; keys -1 and
     * -2 switch between them.
     */
    private int tab = 0;
    /**
     * Bar width in pixels during mode 2, and a frame counter while modes 3, 5, 6 and 50 are held.
     */
    private int progress = 0;
    private int speed = 0;
    /**
     * Entry counts per group as filled by rebuildIndex: 0 weapons, 1 armors, 2 gems, 3 ids 80..86,
     * 4 ids 100..154.
     */
    public int[] counts = { 0, 0, 0, 0, 0 };
    /**
     * Incremented by update and wrapped to 0 past 100000; it drives blinking, the arrow bob and
     * description paging.
     */
    public int tick = 0;
    /**
     * cursorRow is the absolute index into items, cursorInView is its row inside the visible
     * window, and scrollTop is the first item drawn; in a scrolling list the cursor moves keep
     * cursorRow equal to scrollTop + cursorInView.
     */
    private int cursorRow = 0;
    private int cursorInView = 0;
    private int scrollTop = 0;
    public int pageCount = 1;
    public int pageIndex = 0;
    /**
     * Each row holds {item id, count}, with -1 in both marking an empty row; consume keeps used
     * rows packed at the front, so the first -1 ends the list.
     */
    public int[][] items = new int[50][2];
    /**
     * Group views filled by rebuildIndex in the same {id, count} layout, and read by equip and
     * unequip through itemIdAt.
     */
    public int[][] weapons = new int[15][2];
    public int[][] armors = new int[15][2];
    public int[][] gems = new int[8][2];
    /**
     * Number of used rows before the first empty one, as set by rebuildIndex.
     */
    public int itemCount = 0;
    private int lineHeight = 27;
    private int topMargin = 0;
    private int marginX = 20;
    private int descY;
    private int descWidth;
    /**
     * Rows shown at once, 7 on 240-wide screens and 5 on 176 or 208; more items than this makes
     * the list scroll.
     */
    public int visibleRows = 7;
    /**
     * Y of the lower scroll arrow drawn in paint.
     */
    public int detailY = 0;
    public Vector descLines = null;
    public String descText = null;
    /**
     * Description lines visible at once; both layouts in init set 1, so paging shows one wrapped
     * line at a time.
     */
    private int linesPerPage = 1;
    public int questItemMinId = 0;
    public int questItemMaxId = 0;
    /**
     * Largest id that addItem accepts.
     */
    public int maxItemId = 0;
    private int textX = 0;
    private int textY = 0;

    public UpgradeScreen(MenuScreen host) {
        // Defaults that init may override by screen size; a width of 240 gives descWidth 240 - 40
        // - 24 = 176.
        this.descY = Screen.height - 45;
        this.descWidth = Screen.width - 40 - 24;
        this.host = host;
        this.mode = 0;
        init();
    }

    /**
     * Picks a layout for the screen size, resets the cursor and empties every slot. Widths other
     * than 240, 176 and 208 keep the constructor and field defaults. When GameScreen.verifyHash0()
     * is true, it returns before any of this and everything stays at the field defaults.
     */
    private void init() {
        if (GameScreen.verifyHash0()) {
            return;
        }

        // Centres text vertically in a row: with lineHeight 27 and a font height of 17, the offset
        // is (27 - 17) >> 1 = 5; a font taller than the row gives 0.
        this.topMargin = (this.lineHeight - Draw.fontHeight) >> 1;
        if (this.topMargin <= 0) {
            this.topMargin = 0;
        }
        if (Screen.width == 240) {
            this.textX = 72;
            this.textY = 50;
            this.visibleRows = 7;
            this.linesPerPage = 1;
            // 7 * 27 + 51 = 240, which puts the lower arrow just below the last row (textY 50 + 7
            // rows of 27 ends at 239).
            this.detailY = this.visibleRows * this.lineHeight + 51;
            this.marginX = 20;
            this.descY = Screen.height - 45;
        } else if (Screen.width == 176 || Screen.width == 208) {
            this.textX = 56;
            int top;
            // On 220-pixel-tall screens the list moves down by the host's yOffset.
            if (Screen.height == 220) {
                top = 16 + this.host.yOffset;
            } else {
                top = 16;
            }
            this.textY = top;

            this.visibleRows = 5;
            this.linesPerPage = 1;
            this.detailY = Screen.height - 48;
            this.marginX = 20;
            this.descY = Screen.height - 28;
        }

        this.cursorRow = 0;
        this.cursorInView = 0;
        this.scrollTop = 0;
        this.questItemMinId = 80;
        this.questItemMaxId = 86;
        this.maxItemId = 86;
        // clearSlots has to run first so that row 0 reads -1 and rebuildIndex sets itemCount to 0.
        clearSlots();
        rebuildIndex();
    }

    /**
     * Sets every cell of all four arrays to -1, which empties the inventory; it does not call
     * rebuildIndex, so counts and itemCount keep their old values until rebuildIndex runs.
     */
    public final void clearSlots() {
        clearWeapons();
        clearArmors();
        clearGems();
        clearItems();
    }

    public final void resetView() {
        this.cursorRow = 0;
        this.cursorInView = 0;
        this.scrollTop = 0;
    }

    private final void clearItems() {
        for (int i = 0; i < this.items.length; ++i) {
            for (int j = 0; j < this.items[0].length; ++j) {
                this.items[i][j] = -1;
            }
        }
    }

    private final void clearWeapons() {
        for (int i = 0; i < this.weapons.length; ++i) {
            for (int j = 0; j < this.weapons[i].length; ++j) {
                this.weapons[i][j] = -1;
            }
        }
    }

    private final void clearArmors() {
        for (int i = 0; i < this.armors.length; ++i) {
            for (int j = 0; j < this.armors[i].length; ++j) {
                this.armors[i][j] = -1;
            }
        }
    }

    private final void clearGems() {
        for (int i = 0; i < this.gems.length; ++i) {
            for (int j = 0; j < this.gems[i].length; ++j) {
                this.gems[i][j] = -1;
            }
        }
    }

    /**
     * Walks items from the front, copying each row into the next free slot of its group array and
     * counting it; ids that match no group are skipped without being counted. It stops at the
     * first empty row and stores that index in itemCount. The group arrays are overwritten in
     * place rather than cleared, which is why consume clears the affected array through
     * refreshCategory before calling this.
     */
    public final void rebuildIndex() {
        this.counts[0] = 0;
        this.counts[1] = 0;
        this.counts[2] = 0;
        this.counts[3] = 0;
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i][0] == -1) {
                this.itemCount = i;
                return;
            }

            int group;
            // Example: id 17 goes to weapons, 30 to armors and 62 to gems, while 84 and 120 are
            // only counted, in groups 3 and 4.
            if (this.items[i][0] >= 10 && this.items[i][0] <= 24) {
                this.weapons[this.counts[0]][0] = this.items[i][0];
                this.weapons[this.counts[0]][1] = this.items[i][1];
                group = 0;
            } else if (this.items[i][0] >= 25 && this.items[i][0] <= 39) {
                this.armors[this.counts[1]][0] = this.items[i][0];
                this.armors[this.counts[1]][1] = this.items[i][1];
                group = 1;
            } else if (this.items[i][0] >= 60 && this.items[i][0] <= 65) {
                this.gems[this.counts[2]][0] = this.items[i][0];
                this.gems[this.counts[2]][1] = this.items[i][1];
                group = 2;
            } else if (this.items[i][0] >= 80 && this.items[i][0] <= 86) {
                group = 3;
            } else {
                if (this.items[i][0] < 100 || this.items[i][0] > 154) {
                    continue;
                }
                group = 4;
            }
            ++this.counts[group];
        }
    }

    /**
     * Draws the list on every call, then an overlay chosen by mode. Modes 2, 3, 5 and 6 return
     * after their overlay, and mode 1 skips the rest, so the arrows, cursor and description are
     * drawn only in the remaining modes and only while MenuScreen.screenState is 3.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(-1);
        graphics.setFont(Draw.font);
        if (this.itemCount > 0) {
            // When there are fewer items than visible rows, drawing starts at row 0 and the >= 10
            // test skips empty rows; otherwise the window starting at scrollTop is drawn, shifted
            // so that scrollTop lands on the first line.
            if (this.itemCount < this.visibleRows) {
                for (int i = 0; i < this.visibleRows; ++i) {
                    if (this.items[i][0] >= 10) {
                        graphics.drawString(new StringBuffer().append(itemName(i)).append("   x").append(this.items[i][1]).toString(), this.textX, this.textY + this.topMargin + i * this.lineHeight, 0);
                    }
                }
            } else {
                for (int j = this.scrollTop; j < this.visibleRows + this.scrollTop; ++j) {
                    if (this.items[j][0] >= 10) {
                        graphics.drawString(new StringBuffer().append(itemName(j)).append("   x").append(this.items[j][1]).toString(), this.textX, this.textY + this.topMargin + (j - this.scrollTop) * this.lineHeight, 0);
                    }
                }
            }
        }
        graphics.setFont(Draw.font);
        // Draws a black banner with the prompt and two stacked choices; anchor 33 places the
        // weapon line above centerY and 17 places the armor line below it, and setBlinkColor marks
        // the current tab.
        if (this.mode == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Draw.fontHeight);
            graphics.setColor(-1);
            graphics.drawString("是否使用宝石升级", Screen.centerX, 2, 17);
            graphics.setColor(0);
            graphics.fillRect(0, Screen.centerY - Draw.fontHeight, Screen.width, Draw.fontHeight * 2);
            if (this.tab == 0) {
                this.setBlinkColor(graphics);
                graphics.drawString("已装备的武器", Screen.centerX, Screen.centerY, 33);
                graphics.setColor(-1);
            } else {
                if (this.tab != 1) {
                    return;
                }
                graphics.setColor(-1);
                graphics.drawString("已装备的武器", Screen.centerX, Screen.centerY, 33);
                this.setBlinkColor(graphics);
            }
            graphics.drawString("已装备的防具", Screen.centerX, Screen.centerY, 17);
        } else {
            if (this.mode == 2) {
                graphics.setColor(0);
                graphics.fillRect(0, Screen.centerY, Screen.width, Draw.fontHeight);
                graphics.setColor(255);
                // The filled width follows progress, which update grows until it reaches
                // Screen.width.
                graphics.fillRect(0, Screen.centerY + 1, this.progress, Draw.fontHeight - 2);
                graphics.setColor(-1);
                graphics.drawString("物品升级中", Screen.centerX, Screen.centerY + 1, 17);
                return;
            }
            if (this.mode == 3) {
                graphics.setColor(255);
                graphics.fillRect(0, Screen.centerY, Screen.width, Draw.fontHeight);
                this.setBlinkColor(graphics);
                graphics.drawString("升级成功", Screen.centerX, Screen.centerY + 1, 17);
                return;
            }
            if (this.mode == 5) {
                graphics.setColor(0);
                graphics.fillRect(0, Screen.centerY, Screen.width, Draw.fontHeight);
                graphics.setColor(-1);
                graphics.drawString("最高级物品", Screen.centerX, Screen.centerY + 1, 17);
                return;
            }
            if (this.mode == 6) {
                graphics.setColor(0);
                graphics.fillRect(0, Screen.centerY, Screen.width, Draw.fontHeight);
                graphics.setColor(-1);
                graphics.drawString("尚未装备无法升级", Screen.centerX, Screen.centerY + 1, 17);
                return;
            }
            if (this.mode == 50) {
                graphics.setColor(255);
                graphics.fillRect(0, Screen.centerY, Screen.width, Draw.fontHeight);
                this.setBlinkColor(graphics);
                graphics.drawString("使用药品", Screen.centerX, Screen.centerY + 1, 17);
            }
            if (MenuScreen.screenState == 3) {
                // Arrows above and below the list move one pixel as tick alternates between even
                // and odd.
                SpriteDraw.drawSpriteColumn(graphics, this.host.images[6], 0, 7, 7, Screen.centerX - 4, this.textY - 7 - this.tick % 2);
                SpriteDraw.drawSpriteColumn(graphics, this.host.images[6], 1, 7, 7, Screen.centerX - 4, this.detailY + this.tick % 2);
                // The cursor sits at cursorRow for a list that fits and at cursorInView otherwise;
                // it is skipped every tenth frame, so it blinks.
                if (this.itemCount > 0 && this.itemCount <= this.visibleRows) {
                    if (game.GameScreen.frame % 10 != 0) {
                        graphics.drawImage(this.host.images[5], this.textX - 24, this.textY + 3 + this.cursorRow * this.lineHeight, 0);
                    }
                } else if (game.GameScreen.frame % 10 != 0) {
                    graphics.drawImage(this.host.images[5], this.textX - 24, this.textY + 3 + this.cursorInView * this.lineHeight, 0);
                }
                if (this.descLines != null) {
                    graphics.setColor(-1);
                    // Clips to linesPerPage lines, then shifts every line up by pageIndex pages so
                    // only the current page shows; with linesPerPage 1 and pageIndex 2, the third
                    // line lands at descY.
                    graphics.setClip(this.marginX + 26, this.descY, this.descWidth, Draw.fontHeight * this.linesPerPage);
                    for (int k = 0; k < this.descLines.size(); ++k) {
                        graphics.drawString((String)this.descLines.elementAt(k), this.marginX + 26, this.descY + k * Draw.fontHeight - this.pageIndex * Draw.fontHeight * this.linesPerPage, 20);
                    }
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    // The icon sheet has 5 columns of 24x24 frames, so group 7 is drawn from
                    // column 2, row 1.
                    SpriteDraw.drawSpriteFrame(graphics, this.host.images[13], iconIndex(this.cursorRow) % 5, iconIndex(this.cursorRow) / 5, 24, 24, this.marginX, this.descY);
                }
            }
        }
    }

    /**
     * Uses 16711680 (0xFF0000, pure red) on ticks divisible by 8 and 14858596 on the rest, so a
     * highlight flashes.
     */
    private final void setBlinkColor(final Graphics graphics) {
        int color;
        if (this.tick % 8 != 0) {
            color = 14858596;
        } else {
            color = 16711680;
        }
        graphics.setColor(color);
    }

    /**
     * Ids below 25 are read as weapons, so any id under 10 reaches weaponEntries too. Gem names
     * cover 60..67 here, while rebuildIndex groups gems only as 60..65.
     */
    public final String itemName(final int row) {
        final int indexInGroup = ItemTable.getIndexInGroup(this.items[row][0]);
        if (this.items[row][0] < 25) {
            return game.GameScreen.registry.weaponEntries[indexInGroup][0];
        }
        if (this.items[row][0] >= 25 && this.items[row][0] <= 39) {
            return game.GameScreen.registry.armorEntries[indexInGroup][0];
        }
        if (this.items[row][0] >= 60 && this.items[row][0] <= 67) {
            return game.GameScreen.registry.itemEntries[indexInGroup][0];
        }
        if (this.items[row][0] >= 80 && this.items[row][0] < 80 + game.GameScreen.registry.keyEntries.length) {
            return game.GameScreen.registry.keyEntries[indexInGroup][0];
        }
        return "";
    }

    /**
     * Uses the same id ranges and lookups as itemName, but returns column 1 of the registry row,
     * the same column that loadDescription wraps.
     */
    public final String itemDesc(final int row) {
        final int indexInGroup = ItemTable.getIndexInGroup(this.items[row][0]);
        if (this.items[row][0] < 25) {
            return game.GameScreen.registry.weaponEntries[indexInGroup][1];
        }
        if (this.items[row][0] >= 25 && this.items[row][0] <= 39) {
            return game.GameScreen.registry.armorEntries[indexInGroup][1];
        }
        if (this.items[row][0] >= 60 && this.items[row][0] <= 67) {
            return game.GameScreen.registry.itemEntries[indexInGroup][1];
        }
        if (this.items[row][0] >= 80 && this.items[row][0] < 80 + game.GameScreen.registry.keyEntries.length) {
            return game.GameScreen.registry.keyEntries[indexInGroup][1];
        }
        return "";
    }

    /**
     * Advances the current mode by one frame. In mode 0, once tick passes 5, pageIndex moves on
     * every 20 ticks and wraps after pageCount - 1; an empty description (pageCount 0) keeps it at
     * 0.
     */
    public final void update() {
        if (this.mode == 0) {
            if (this.tick > 5 && this.tick % 20 == 0) {
                this.pageIndex++;
                if (this.pageIndex > this.pageCount - 1) {
                    this.pageIndex = 0;
                }
            }
        } else if (this.mode == 2) {
            // With Screen.width 240 and speed 8, the bar completes in 30 updates.
            this.progress += this.speed;
            if (this.progress >= Screen.width) {
                // The upgrade takes one of the equipped item out of the bag, raises the equipped
                // id by 5 and adds one of the new id, so equipped weapon 12 becomes 17. Attributes
                // are recalculated afterwards so that stats follow the new id.
                if (this.tab == 0) {
                    consume(GameState.equippedItems[0], 1);
                    GameState.equippedItems[0] += 5;
                    addItem(GameState.equippedItems[0], 1);
                } else if (this.tab == 1) {
                    consume(GameState.equippedItems[1], 1);
                    GameState.equippedItems[1] += 5;
                    addItem(GameState.equippedItems[1], 1);
                }
                this.progress = 0;
                GameState.recalculateAttributes();
                this.mode = 3;
            }
        } else if (this.mode != 3 && this.mode != 5 && this.mode != 6) {
            // The potion message holds for 31 updates, then the list goes back to its top and mode
            // returns to 0.
            if (this.mode == 50 && ++this.progress > 30) {
                this.progress = 0;
                this.cursorRow = 0;
                this.cursorInView = 0;
                this.scrollTop = 0;
                rebuildIndex();
                loadDescription();
                this.mode = 0;
            }
        } else if (++this.progress > 10) {
            this.progress = 0;
            this.cursorRow = 0;
            this.cursorInView = 0;
            this.scrollTop = 0;
            rebuildIndex();
            loadDescription();
            this.mode = 0;
        }
        if (++this.tick > 100000) {
            this.tick = 0;
        }
    }

    /**
     * Maps the raw code through KeyState.normalizeKey: -7 backs out, -5 and -6 confirm, -1 and -2
     * move the cursor or switch tab, and -3 and -4 do nothing. When GameScreen.verifyHash1() is
     * true, input is ignored.
     */
    public final void handleKey(int key) {
        if (GameScreen.verifyHash1()) {
            return;
        }

        final int normalizedKey = KeyState.normalizeKey(key);
        // With an empty bag (row 0 not holding a positive id), only -7 or -5 do anything, and they
        // leave by setting MenuScreen.screenState to 0.
        if (this.items[0][0] <= 0) {
            if (normalizedKey == -7 || normalizedKey == -5) {
                MenuScreen.screenState = 0;
            }
            return;
        }
        // No input while the upgrade bar, its result or the potion message is showing
        if (this.mode == 2 || this.mode == 3 || this.mode == 50) {
            return;
        }
        switch (normalizedKey) {
            case -7: {
                // In mode 1, -7 cancels back to the top of the list; in mode 0 it leaves the
                // screen.
                if (this.mode == 1) {
                    this.cursorRow = 0;
                    this.cursorInView = 0;
                    this.scrollTop = 0;
                    rebuildIndex();
                    this.mode = 0;
                    break;
                }
                if (this.mode == 0) {
                    this.cursorRow = 0;
                    this.cursorInView = 0;
                    this.scrollTop = 0;
                    MenuScreen.screenState = 0;
                }
                break;
            }
            case -6:
            case -5: {
                // Item 67 is checked before the mode, so confirming on it restores the player
                // whenever consume succeeds.
                if (this.items[this.cursorRow][0] == 67 && consume(67, 1)) {
                    // If the used row was the last one, nothing shifted into it and it is now
                    // empty, so the cursor goes back to the first row.
                    if (this.items[this.cursorRow][0] == -1) {
                        this.cursorRow = 0;
                        this.cursorInView = 0;
                        this.scrollTop = 0;
                        loadDescription();
                    }
                    GameState.restoreAll();
                    this.mode = 50;
                    break;
                }
                if (this.mode == 0) {
                    // Only item 66 opens the weapon/armor choice; confirming on any other item
                    // does nothing here.
                    if (this.items[this.cursorRow][0] == 66) {
                        this.tab = 0;
                        this.mode = 1;
                    }
                    break;
                }
                if (this.mode == 1) {
                    if (this.tab == 0) {
                        if (GameState.equippedItems[0] == -1) {
                            this.progress = 0;
                            this.mode = 6;
                            break;
                        }
                        // Weapon ids 20..24 and armor ids 35..39 are refused, because adding 5
                        // would move them out of their range (24 + 5 = 29 is an armor id).
                        if (GameState.equippedItems[0] >= 20 && GameState.equippedItems[0] <= 24) {
                            this.progress = 0;
                            this.mode = 5;
                            break;
                        }
                    } else if (this.tab == 1) {
                        if (GameState.equippedItems[1] == -1) {
                            this.progress = 0;
                            this.mode = 6;
                            break;
                        }
                        if (GameState.equippedItems[1] >= 35 && GameState.equippedItems[1] <= 39) {
                            this.progress = 0;
                            this.mode = 5;
                            break;
                        }
                    }
                    // One item 66 is spent when the bar starts rather than when it ends.
                    this.progress = 0;
                    this.speed = Draw.randomInt(5, 10);
                    consume(66, 1);
                    this.mode = 2;
                }
                break;
            }
            case -3:
            case -4: {
                break;
            }
            case -2: {
                if (this.mode == 1) {
                    // Toggles tab: from 0, ++tab gives 1, which is not above 1, so tab becomes 1;
                    // from 1 it reaches 2 and wraps to 0. Key -1 below does the same through
                    // --tab.
                    this.tab = ++this.tab > 1 ? 0 : 1;
                    break;
                }
                // Both moves take the last valid index, itemCount - 1.
                moveCursorDown(this.itemCount - 1);
                break;
            }
            case -1: {
                if (this.mode == 1) {
                    this.tab = --this.tab < 0 ? 1 : 0;
                    break;
                }
                moveCursorUp(this.itemCount - 1);
                break;
            }
        }
    }

    /**
     * Adds amount to an existing row or fills the first empty row. Ids outside 10..maxItemId are
     * ignored, and the item is lost if all 50 rows are taken.
     */
    public final void addItem(final int itemId, final int amount) {
        // With maxItemId set to 86 by init, the ids 100..154 that rebuildIndex counts are refused
        // here.
        if (itemId < 10 || itemId > this.maxItemId) {
            return;
        }
        // Because rows are packed, reaching an empty row means the id is not held yet.
        int i = 0;
        while (i < this.items.length) {
            if (this.items[i][0] == itemId) {
                this.items[i][1] += amount;
                break;
            }
            if (this.items[i][0] == -1) {
                this.items[i][0] = itemId;
                this.items[i][1] = amount;
                break;
            }
            ++i;
        }
        // Refreshes itemCount and the group arrays after the change.
        rebuildIndex();
    }

    /**
     * group is the group (0 weapon, 1 armor, 2 gem) and index an index into that group's array.
     * Returns true only if that exact item was equipped and has now been cleared.
     */
    public final boolean unequip(final int group, final int index) {
        final int itemId = this.itemIdAt(group, index);
        // Fails when nothing is equipped in this group, when the item is no longer in the bag, or
        // when a different item is equipped.
        if (GameState.equippedItems[group] == -1) {
            return false;
        }
        if (indexOf(itemId) == -1) {
            return false;
        }
        if (GameState.equippedItems[group] == itemId) {
            GameState.equippedItems[group] = -1;
            return true;
        }
        return false;
    }

    /**
     * Returns the id stored at index in the group's array, which is -1 for an empty slot, and -1
     * for a group outside 0..2.
     */
    private int itemIdAt(final int group, final int index) {
        switch (group) {
            case 0: {
                return this.weapons[index][0];
            }
            case 1: {
                return this.armors[index][0];
            }
            case 2: {
                return this.gems[index][0];
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Equips the item at the given group and index if it is still in the inventory. Returns true
     * even when it was already equipped.
     */
    public final boolean equip(final int group, final int index) {
        final int itemId = this.itemIdAt(group, index);
        // An empty slot or unknown group gives -1, so nothing is equipped.
        if (itemId == -1) {
            return false;
        }
        if (indexOf(itemId) == -1) {
            return false;
        }
        if (GameState.equippedItems[group] == itemId) {
            return true;
        }
        GameState.equippedItems[group] = itemId;
        return true;
    }

    /**
     * Linear search for the row holding itemId, or -1 if it is absent; when
     * GameScreen.verifyHash0() is true it returns 0 without searching.
     */
    private int indexOf(final int itemId) {
        if (GameScreen.verifyHash0()) {
            return 0;
        }

        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i][0] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as indexOf, returning only whether a row was found.
     */
    public final boolean hasItem(final int itemId) {
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i][0] == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same ranges as groups 0..2 in rebuildIndex, and returns -1 for every other id,
     * including 66, 67 and 80..86.
     */
    private static int categoryOf(final int itemId) {
        if (itemId >= 10 && itemId <= 24) {
            return 0;
        }
        if (itemId >= 25 && itemId <= 39) {
            return 1;
        }
        if (itemId >= 60 && itemId <= 65) {
            return 2;
        }
        return -1;
    }

    /**
     * Takes amount of item itemId. Fails without change when fewer than amount are held. Using up
     * the exact count removes the row and shifts later rows left so the list stays packed.
     */
    public final boolean consume(final int itemId, final int amount) {
        // Example: for rows {66,2},{67,1},{12,1}, consume(67,1) moves {12,1} into row 1 and
        // empties row 2; consume(66,1) leaves {66,1}; consume(66,3) returns false.
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i][0] == itemId) {
                if (this.items[i][1] <= amount) {
                    if (this.items[i][1] == amount) {
                        if (i == this.items.length - 1 || this.items[i + 1][0] == -1) {
                            this.items[i][0] = -1;
                            this.items[i][1] = -1;
                        } else {
                            // Shift the following entries one slot to the left
                            for (int from = i + 1, to = i; from < this.items.length; ++from, ++to) {
                                this.items[to][0] = this.items[from][0];
                                this.items[to][1] = this.items[from][1];
                            }
                            this.items[this.items.length - 1][0] = -1;
                            this.items[this.items.length - 1][1] = -1;
                        }
                        // Clears the removed item's group array, so that rebuildIndex, which
                        // writes only as many slots as remain, leaves no old copy past the end.
                        this.refreshCategory(itemId);
                        rebuildIndex();
                        return true;
                    }
                    return false;
                } else {
                    // More are held than requested, so only the count drops and the row stays.
                    this.items[i][1] -= amount;
                    rebuildIndex();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears only the group array matching the id; other ids leave all group arrays untouched.
     */
    private final void refreshCategory(final int itemId) {
        if (categoryOf(itemId) == 0) {
            clearWeapons();
        } else if (categoryOf(itemId) == 1) {
            clearArmors();
        } else if (categoryOf(itemId) == 2) {
            clearGems();
        }
    }

    /**
     * lastIndex is the last valid index. A short list just wraps cursorRow. A scrolling list also
     * moves cursorInView and scrollTop: going up from the very top jumps to the last page with the
     * cursor on its bottom row.
     */
    private final void moveCursorUp(int lastIndex) {
        if (lastIndex >= 0 && lastIndex < this.visibleRows) {
            --this.cursorRow;
            if (this.cursorRow < 0) {
                this.cursorRow = lastIndex;
            }
        } else {
            --this.cursorRow;
            if (this.cursorRow < 0) {
                this.cursorRow = lastIndex;
            }
            // Example with visibleRows 7 and lastIndex 9: from the top, cursorRow becomes 9,
            // cursorInView 6 and scrollTop 3, so rows 3..9 are shown.
            if (this.cursorInView == 0 && this.scrollTop == 0) {
                this.cursorInView = this.visibleRows - 1;
                this.scrollTop = lastIndex - (this.visibleRows - 1);
            } else if (this.cursorInView > 0) {
                --this.cursorInView;
            } else if (this.cursorInView == 0 && this.scrollTop > 0) {
                --this.scrollTop;
            }
        }
        loadDescription();
    }

    /**
     * Mirrors moveCursorUp. From the bottom row of the last window, everything wraps to the top;
     * from the bottom row of an earlier window, the window scrolls by one; otherwise only
     * cursorInView moves. With visibleRows 7 and lastIndex 9, cursorInView 6 and scrollTop 3 both
     * return to 0 as cursorRow wraps to 0.
     */
    private final void moveCursorDown(final int lastIndex) {
        if (lastIndex >= 0 && lastIndex < this.visibleRows) {
            ++this.cursorRow;
            if (this.cursorRow > lastIndex) {
                this.cursorRow = 0;
            }
        } else {
            ++this.cursorRow;
            if (this.cursorRow > lastIndex) {
                this.cursorRow = 0;
            }
            if (this.cursorInView == this.visibleRows - 1 && this.scrollTop == lastIndex - (this.visibleRows - 1)) {
                this.cursorInView = 0;
                this.scrollTop = 0;
            } else if (this.cursorInView == this.visibleRows - 1 && this.scrollTop < lastIndex - (this.visibleRows - 1)) {
                this.scrollTop++;
            } else if (this.cursorInView < this.visibleRows - 1) {
                ++this.cursorInView;
            }
        }
        loadDescription();
    }

    /**
     * Frame number of the item's icon, taken from ItemTable.getGroup; paint splits it into column
     * and row.
     */
    private int iconIndex(final int row) {
        return ItemTable.getGroup(this.items[row][0]);
    }

    /**
     * Rebuilds descLines from the registry description of the row at cursorRow and goes back to
     * the first page. The old text is dropped and System.gc is called before the new Vector is
     * made.
     */
    public final void loadDescription() {
        this.descLines = null;
        this.descText = null;
        System.gc();
        this.descLines = new Vector();
        final int indexInGroup = ItemTable.getIndexInGroup(this.items[this.cursorRow][0]);
        String[][] entries;
        // An emptied bag (-1) falls through to the blank description below.
        if (this.items[this.cursorRow][0] >= 10 && this.items[this.cursorRow][0] < 25) {
            entries = game.GameScreen.registry.weaponEntries;
        } else if (this.items[this.cursorRow][0] >= 25 && this.items[this.cursorRow][0] <= 39) {
            entries = game.GameScreen.registry.armorEntries;
        } else if (this.items[this.cursorRow][0] >= 60 && this.items[this.cursorRow][0] <= 67) {
            entries = game.GameScreen.registry.itemEntries;
        } else {
            // Ids with no registry table, including -1 and 100..154, reach Draw.wrapText with
            // descText still null.
            if (this.items[this.cursorRow][0] < 80 || this.items[this.cursorRow][0] >= 80 + game.GameScreen.registry.keyEntries.length) {
                Draw.wrapText(this.descLines, this.descText, this.descWidth - 8, 0);
                this.pageIndex = 0;
                this.updatePageCount();
                return;
            }
            entries = game.GameScreen.registry.keyEntries;
        }
        this.descText = entries[indexInGroup][1];
        Draw.wrapText(this.descLines, this.descText, this.descWidth - 8, 0);
        this.pageIndex = 0;
        this.updatePageCount();
    }

    /**
     * Ceiling division of lines by linesPerPage: 7 lines with linesPerPage 3 give 3 pages, and
     * with linesPerPage 1 each line is its own page.
     */
    private void updatePageCount() {
        if (this.linesPerPage == 1) {
            this.pageCount = this.descLines.size();
        } else if (this.descLines.size() <= this.linesPerPage) {
            this.pageCount = 1;
        } else if (this.descLines.size() % this.linesPerPage == 0) {
            this.pageCount = this.descLines.size() / this.linesPerPage;
        } else {
            this.pageCount = this.descLines.size() / this.linesPerPage + 1;
        }
    }

    /**
     * Drops the description text and requests a collection; loadDescription builds it again. When
     * GameScreen.verifyHash0() is true, nothing is released.
     */
    public final void release() {
        if (GameScreen.verifyHash0()) {
            return;
        }

        this.descText = null;
        this.descLines = null;
        System.gc();
    }
}
