/*
 * Runs an equipment menu as a small state machine that its owner drives through paint, update and
 * handleKey. In stage 0 the player moves over four slots and sees the description of the item
 * equipped there. Confirming slots 0 to 2 enters stage 1, a list of that kind of inventory entry
 * shown through a three-row scrolling window. Confirming an entry unequips or equips it,
 * recalculates attributes and switches to stage 2, which shows a result message for 20 ticks and
 * then returns to the list with the cursors reset. Description text is wrapped into lines, update
 * flips its pages every 20 ticks, and drawDescription clips the text to one page.
 */
package game;

import elements.GameState;
import elements.ItemTable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.Draw;
import tools.KeyState;
import tools.Screen;
import tools.SpriteDraw;

public final class EquipMenu {
    private MenuScreen screen = null;
    /**
     * Menu mode: 0 picks a slot, 1 browses the inventory list for that slot, and 2 shows the equip
     * or unequip message; update also handles 3 by returning to 1 after 20 ticks.
     */
    private int stage = 0;
    /**
     * Frame counter advanced by update. It times the stage-2 message, the description page flips
     * and the bobbing of the arrows, and wraps to 0 past 100000.
     */
    public int tick = 0;
    /**
     * pageCount is how many pages the wrapped description needs; scrollPage is the page shown,
     * cycled by update and reset to 0 whenever the text or slot changes.
     */
    public int pageCount = 1;
    public int scrollPage = 0;
    public Image[] icons = null;
    public Vector lines = null;
    public String description = null;
    /**
     * Slot index 0 to 3 in stage 0; it also picks which inventory array (weapons, armors, gems)
     * and which counts entry stage 1 uses.
     */
    public int selected = 0;
    /**
     * In lists longer than three, listCursor indexes the inventory array, subCursor is the visible
     * row (0 to 2) and listOffset is the first entry shown, so listCursor equals listOffset plus
     * subCursor. In shorter lists subCursor follows listCursor and listOffset stays 0.
     */
    public int subCursor = 0;
    public int listCursor = 0;
    public int listOffset = 0;
    /**
     * Top-left of the description box; resetLayout overwrites these and places baseY, the top of
     * the item list, above it.
     */
    private int textX = 20;
    private int textY = Screen.height - 45;
    private int baseY = 0;
    private int textWidth = 0;
    /**
     * Lines of description visible at once, 2 on wide layouts and 1 otherwise; textOffsetY centres
     * that many lines in a 28-pixel band.
     */
    private int linesPerPage = 2;
    private int textOffsetY = 0;
    /**
     * Set by confirmSelect to choose the stage-2 message; while either is true, handleKey ignores
     * all keys.
     */
    private boolean equipped = false;
    private boolean unequipped = false;

    public EquipMenu(MenuScreen screen) {
        this.screen = screen;
        stage = 0;
        // Runs with stage 0, so its description refresh shows the item equipped in slot 0.
        resetLayout();
    }

    public final void paint(Graphics graphics) {
        // Wide layouts draw each of the four slot rows, 32 pixels apart, as two panels plus a slot
        // icon taken from the row frames of images[12]; other layouts use one panel per row.
        if (abcd.GameState.isWide) {
            for (int row = 0; row < 4; row++) {
                Draw.drawPanel(graphics, screen.images[0], 0, screen.panelX - 32, screen.panelY + row * 32, 7, 28, 4);
                Draw.drawPanel(graphics, screen.images[0], 0, screen.panelX, screen.panelY + row * 32, 7, 28, 17);
                SpriteDraw.drawSpriteRow(graphics, screen.images[12], row, 24, 24, 66, 42 + row * 32);
            }
        } else {
            for (int row = 0; row < 4; row++) {
                Draw.drawPanel(graphics, screen.images[0], 0, screen.panelX, screen.panelY + row * 32, 7, 28, screen.frameBase);
            }
        }

        // Slot names are drawn in every stage. The cursor appears only in stage 0, and the item
        // list in stages 1 and 2, so the list stays visible behind the message.
        drawSlotNames(graphics, screen.panelX, screen.panelY, screen.labelOffsetY);
        if (stage == 0) {
            drawCursor(graphics, screen.panelX, screen.panelY);
        } else if (stage == 1) {
            drawHeader(graphics, 176);
        } else if (stage == 2) {
            drawHeader(graphics, 176);
            if (equipped) {
                Draw.drawTextBox(graphics, "装备成功", Screen.centerX, Screen.centerY, 0, -1, 0x426152, -1, 2, 0);
            } else if (unequipped) {
                Draw.drawTextBox(graphics, "卸下装备", Screen.centerX, Screen.centerY, 0, -1, 0x426152, -1, 2, 0);
            }
        }

        // Drawn last so the text sits above the panels; in stage 2 it draws nothing.
        drawDescription(graphics);
    }

    public final void update() {
        switch (stage) {
            case 2:
                // Stage is set to 1 before resetState, so its refreshDescription builds the text
                // of the first list entry instead of returning early as it does in stage 2.
                if (tick >= 20) {
                    scrollPage = 0;
                    listCursor = 0;
                    subCursor = 0;
                    listOffset = 0;
                    stage = 1;
                    resetState();
                    // Clearing the flags here is what lets handleKey accept keys again.
                    equipped = false;
                    unequipped = false;
                }
                break;
            case 3:
                if (tick >= 20) {
                    tick = 0;
                    stage = 1;
                }
                break;
        }

        // Flips the description page every 20 ticks once past tick 5; with pageCount 3 the pages
        // go 0, 1, 2, 0. A pageCount of 0 or 1 keeps page 0.
        if (tick > 5 && tick % 20 == 0) {
            scrollPage = ++scrollPage > pageCount - 1 ? 0 : scrollPage;
        }

        if (++tick > 100000) {
            tick = 0;
        }
    }

    public final void handleKey(int keyCode) {
        int key = KeyState.normalizeKey(keyCode);
        // Keys are ignored during the equip or unequip message until update clears the flags.
        if (equipped || unequipped) {
            return;
        }

        switch (stage) {
            case 0:
                handleNavigation(key);
                break;
            case 1:
                int count;
                // With no entries of this kind, only -7 or -5 do anything: both return to slot
                // choice with the cursors reset.
                if ((count = screen.inventory.counts[selected]) <= 0) {
                    if (key == -7 || key == -5) {
                        scrollPage = 0;
                        stage = 0;
                        listCursor = 0;
                        subCursor = 0;
                        listOffset = 0;
                    }
                    return;
                }

                // -7 goes back to stage 0, -6 or -5 confirm the entry, -4 or -2 move down and -3
                // or -1 move up; the cursor methods take count - 1, the last valid index.
                switch (key) {
                    case -7:
                        stage = 0;
                        scrollPage = 0;
                        listCursor = 0;
                        subCursor = 0;
                        listOffset = 0;
                        break;
                    case -6:
                    case -5:
                        confirmSelect(count);
                        // Returns before refreshDescription; once stage 2 ends, update rebuilds
                        // the list text.
                        return;
                    case -4:
                    case -2:
                        moveCursorDown(count - 1);
                        break;
                    case -3:
                    case -1:
                        moveCursorUp(count - 1);
                        break;
                    default:
                        return;
                }

                // Every handled key rebuilds the description, either for the new listCursor or,
                // after -7, for the slot in stage 0.
                refreshDescription();
        }
    }

    private final void drawCursor(Graphics graphics, int x, int y) {
        // Blinks the cursor by skipping every tenth frame; it sits beside the selected slot row,
        // further left on 240-wide screens.
        if (GameScreen.frame % 10 != 0) {
            if (Screen.width == 240) {
                graphics.drawImage(screen.images[5], x - 44, y + 4 + selected * 32, 0);
            } else {
                graphics.drawImage(screen.images[5], x - 18, y + 4 + selected * 32, 0);
            }
        }
    }

    private final void drawHeader(Graphics graphics, int x) {
        // Centres a glyph of charWidth inside a 24-pixel icon cell, because the subtraction
        // happens before the shift. For example, charWidth 12 gives 6.
        int offset = 24 - Draw.charWidth >> 1;
        drawSlotIcons(graphics, 24, baseY);
        graphics.setFont(Draw.font);
        drawItemList(graphics, 24, baseY, offset);
    }

    private final void drawItemList(Graphics graphics, int x, int y, int offset) {
        switch (selected) {
            case 0:
                drawWeapons(graphics, x, y, offset);
                return;
            case 1:
                drawArmors(graphics, x, y, offset);
                return;
            case 2:
                drawGems(graphics, x, y, offset);
                break;
        }
    }

    /**
     * On 176- and 208-wide screens only the entry at listCursor is drawn, on one row at x. Wider
     * screens draw up to three rows 24 pixels apart, indented 26 pixels past the icon column.
     * Entries with an id below 10 get a colour but no text. Each row shows the name from column 0,
     * then "  x" and the quantity from the entry's column 1.
     */
    private final void drawGems(Graphics graphics, int x, int y, int offset) {
        int id;
        int index;
        if (Screen.width == 176 || Screen.width == 208) {
            if (screen.inventory.counts[2] > 0) {
                id = screen.inventory.gems[listCursor][0];
                index = ItemTable.getIndexInGroup(id);
                // The colour comes from GameState.getEquippedColor, so equipped entries can be told
                // apart.
                graphics.setColor(GameState.getEquippedColor(id, 2));
                if (screen.inventory.gems[listCursor][0] >= 10) {
                    graphics.drawString(GameScreen.registry.itemEntries[index][0] + "  x" + screen.inventory.gems[listCursor][1], x, y + offset, 0);
                    return;
                }
            }
        } else if (screen.inventory.counts[2] < 3) {
            for (int i = 0; i < screen.inventory.counts[2]; i++) {
                id = screen.inventory.gems[i][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 2));
                if (screen.inventory.gems[i][0] >= 10) {
                    graphics.drawString(GameScreen.registry.itemEntries[index][0] + "  x" + screen.inventory.gems[i][1], x + 26, y + offset + i * 24, 0);
                }
            }
        } else {
            // Three or more entries draw exactly three rows starting at listOffset, each placed by
            // its position in the window.
            for (int i = listOffset; i < 3 + listOffset; i++) {
                id = screen.inventory.gems[i][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 2));
                if (screen.inventory.gems[i][0] >= 10) {
                    graphics.drawString(GameScreen.registry.itemEntries[index][0] + "  x" + screen.inventory.gems[i][1], x + 26, y + offset + (i - listOffset) * 24, 0);
                }
            }
        }
    }

    /**
     * Same layout as drawGems, reading the armors array, counts[1] and armorEntries.
     */
    private final void drawArmors(Graphics graphics, int x, int y, int offset) {
        int id;
        int index;
        if (Screen.width == 176 || Screen.width == 208) {
            if (screen.inventory.counts[1] > 0) {
                id = screen.inventory.armors[listCursor][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 1));
                if (screen.inventory.armors[listCursor][0] >= 10) {
                    graphics.drawString(GameScreen.registry.armorEntries[index][0] + "  x" + screen.inventory.armors[listCursor][1], x, y + offset, 0);
                    return;
                }
            }
        } else if (screen.inventory.counts[1] < 3) {
            for (int i = 0; i < screen.inventory.counts[1]; i++) {
                id = screen.inventory.armors[i][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 1));
                if (screen.inventory.armors[i][0] >= 10) {
                    graphics.drawString(GameScreen.registry.armorEntries[index][0] + "  x" + screen.inventory.armors[i][1], x + 26, y + offset + i * 24, 0);
                }
            }
        } else {
            for (int i = listOffset; i < 3 + listOffset; i++) {
                id = screen.inventory.armors[i][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 1));
                if (screen.inventory.armors[i][0] >= 10) {
                    graphics.drawString(GameScreen.registry.armorEntries[index][0] + "  x" + screen.inventory.armors[i][1], x + 26, y + offset + (i - listOffset) * 24, 0);
                }
            }
        }
    }

    /**
     * Same layout as drawGems, reading the weapons array, counts[0] and weaponEntries.
     */
    private final void drawWeapons(Graphics graphics, int x, int y, int offset) {
        int id;
        int index;
        if (Screen.width == 176 || Screen.width == 208) {
            if (screen.inventory.counts[0] > 0) {
                id = screen.inventory.weapons[listCursor][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 0));
                if (screen.inventory.weapons[listCursor][0] >= 10) {
                    graphics.drawString(GameScreen.registry.weaponEntries[index][0] + "  x" + screen.inventory.weapons[listCursor][1], x, y + offset, 0);
                    return;
                }
            }
        } else if (screen.inventory.counts[0] < 3) {
            for (int i = 0; i < screen.inventory.counts[0]; i++) {
                id = screen.inventory.weapons[i][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 0));
                if (screen.inventory.weapons[i][0] >= 10) {
                    graphics.drawString(GameScreen.registry.weaponEntries[index][0] + "  x" + screen.inventory.weapons[i][1], x + 26, y + offset + i * 24, 0);
                }
            }
        } else {
            for (int i = listOffset; i < 3 + listOffset; i++) {
                id = screen.inventory.weapons[i][0];
                index = ItemTable.getIndexInGroup(id);
                graphics.setColor(GameState.getEquippedColor(id, 0));
                if (screen.inventory.weapons[i][0] >= 10) {
                    graphics.drawString(GameScreen.registry.weaponEntries[index][0] + "  x" + screen.inventory.weapons[i][1], x + 26, y + offset + (i - listOffset) * 24, 0);
                }
            }
        }
    }

    /**
     * Draws the list cursor, the icons of the visible rows and two arrows, frames 0 and 1 of
     * images[6]. The arrows move apart on odd ticks and back together on even ones.
     */
    private final void drawSlotIcons(Graphics graphics, int x, int y) {
        if (Screen.width == 176 || Screen.width == 208) {
            if (GameScreen.frame % 10 != 0) {
                graphics.drawImage(screen.images[5], 2, y, 0);
            }

            SpriteDraw.drawSpriteColumn(graphics, screen.images[6], 0, 7, 7, Screen.width - 14, y - tick % 2);
            SpriteDraw.drawSpriteColumn(graphics, screen.images[6], 1, 7, 7, Screen.width - 14, y + 14 + tick % 2);
        } else {
            int count = 0;
            if (selected < 3) {
                // Lists of two or fewer entries place the cursor by listCursor. Longer lists place
                // it by subCursor, the window row, and always show three icons.
                if (screen.inventory.counts[selected] <= 2) {
                    if (GameScreen.frame % 10 != 0) {
                        graphics.drawImage(screen.images[5], 2, y + 3 + listCursor * 24, 0);
                    }
                    count = screen.inventory.counts[selected];
                } else {
                    if (GameScreen.frame % 10 != 0) {
                        graphics.drawImage(screen.images[5], 2, y + 3 + subCursor * 24, 0);
                    }
                    count = 3;
                }
            }

            for (int i = 0; i < count; i++) {
                SpriteDraw.drawSpriteRow(graphics, screen.images[13], selected, 24, 24, x, y + i * 24);
            }

            // 240-wide screens place the arrows further in and 37 pixels apart instead of 14.
            if (Screen.width == 240) {
                SpriteDraw.drawSpriteColumn(graphics, screen.images[6], 0, 7, 7, Screen.width - 32, y + 14 - tick % 2);
                SpriteDraw.drawSpriteColumn(graphics, screen.images[6], 1, 7, 7, Screen.width - 32, y + 51 + tick % 2);
            } else {
                SpriteDraw.drawSpriteColumn(graphics, screen.images[6], 0, 7, 7, Screen.width - 14, y - tick % 2);
                SpriteDraw.drawSpriteColumn(graphics, screen.images[6], 1, 7, 7, Screen.width - 14, y + 14 + tick % 2);
            }
        }
    }

    private final void drawSlotNames(Graphics graphics, int x, int y, int offset) {
        graphics.setColor(-1);
        graphics.setFont(Draw.font);

        for (int i = 0; i < 4; i++) {
            String name = null;
            // -1 marks an empty slot, which shows its label from slotNames instead of an item
            // name. Slot 3 takes its name from the skill descriptions, indexed by the stored value
            // itself.
            if (GameState.equippedItems[i] != -1) {
                int index = ItemTable.getIndexInGroup(GameState.equippedItems[i]);
                switch (i) {
                    case 0:
                        name = GameScreen.registry.weaponEntries[index][0];
                        break;
                    case 1:
                        name = GameScreen.registry.armorEntries[index][0];
                        break;
                    case 2:
                        name = GameScreen.registry.itemEntries[index][0];
                        break;
                    case 3:
                        name = screen.tables.descriptions[GameState.equippedItems[3]][0];
                        break;
                }
                // Rows are 32 pixels apart to match the panels drawn in paint.
                graphics.drawString(name, x + 2, y + offset + i * 32, 0);
            } else {
                graphics.drawString(screen.slotNames[i], x + 2, y + offset + i * 32, 0);
            }
        }
    }

    private final void drawDescription(Graphics graphics) {
        graphics.setColor(-1);
        graphics.setFont(Draw.font);

        if (stage == 0) {
            // Stage 0 shows nothing for an empty slot.
            if (GameState.equippedItems[selected] == -1 || lines == null) {
                return;
            }

            graphics.setClip(textX, textY + textOffsetY, textWidth, Draw.lineHeight * linesPerPage);
            for (int i = 0; i < lines.size(); i++) {
                graphics.drawString((String) lines.elementAt(i), textX, textY + textOffsetY + i * Draw.lineHeight - scrollPage * Draw.lineHeight * linesPerPage, 20);
            }

            // Restores the full-screen clip so later drawing is not cut off.
            graphics.setClip(0, 0, Screen.width, Screen.height);
        } else if (stage == 1) {
            if (lines == null) {
                return;
            }

            graphics.setClip(textX, textY + textOffsetY, textWidth, Draw.lineHeight * linesPerPage);
            for (int i = 0; i < lines.size(); i++) {
                graphics.drawString((String) lines.elementAt(i), textX, textY + textOffsetY + i * Draw.lineHeight - scrollPage * Draw.lineHeight * linesPerPage, 20);
            }

            graphics.setClip(0, 0, Screen.width, Screen.height);
        }
    }

    /**
     * -7 leaves the menu by setting MenuScreen.screenState to 0. Confirm enters the list only for
     * slots 0 to 2. Up and down wrap across the four slots and rebuild the description.
     */
    private final void handleNavigation(int key) {
        switch (key) {
            case -7:
                scrollPage = 0;
                selected = 0;
                MenuScreen.screenState = 0;
                break;
            case -6:
            case -5:
                // Slot 3 has no list, so confirming it does nothing.
                if (selected <= 2) {
                    stage = 1;
                    refreshDescription();
                }
                break;
            case -4:
            case -2:
                selected = ++selected > 3 ? 0 : selected;
                scrollPage = 0;
                refreshDescription();
                break;
            case -3:
            case -1:
                selected = --selected < 0 ? 3 : selected;
                scrollPage = 0;
                refreshDescription();
                break;
        }
    }

    // Three rows are visible: subCursor is the row on screen, listOffset the first entry shown.
    private final void moveCursorUp(int max) {
        // When the list fits in three rows, both cursors move together and wrap to max, the last
        // index.
        if (max >= 0 && max < 3) {
            listCursor = --listCursor < 0 ? max : listCursor;
            subCursor = --subCursor < 0 ? max : subCursor;
        } else {
            listCursor = --listCursor < 0 ? max : listCursor;
            // Wrapping from the top shows the last three entries: with five entries, max 4, this
            // gives listCursor 4, subCursor 2 and listOffset 2.
            if (subCursor == 0 && listOffset == 0) {
                subCursor = 2;
                listOffset = max - 2;
            } else if (subCursor > 0) {
                --subCursor;
            } else if (subCursor == 0 && listOffset > 0) {
                --listOffset;
            }
        }
    }

    private final void moveCursorDown(int max) {
        if (max >= 0 && max < 3) {
            listCursor = ++listCursor > max ? 0 : listCursor;
            subCursor = ++subCursor > max ? 0 : subCursor;
        } else {
            listCursor = ++listCursor > max ? 0 : listCursor;
            // Wrapping past the last entry returns the window to the start: with max 4, listCursor
            // 4 at row 2 with offset 2 becomes 0, 0, 0.
            if (subCursor == 2 && listOffset == max - 2) {
                subCursor = 0;
                listOffset = 0;
            } else if (subCursor == 2 && listOffset < max - 2) {
                ++listOffset;
            } else if (subCursor < 2) {
                ++subCursor;
            }
        }
    }

    private final void confirmSelect(int count) {
        if (count > 0) {
            // For each of slots 0 to 2, unequip is tried first on the entry at listCursor; equip
            // is called only when unequip returns false, and its result sets equipped.
            switch (selected) {
                case 0:
                    if (screen.inventory.unequip(selected, listCursor)) {
                        unequipped = true;
                    } else {
                        equipped = screen.inventory.equip(selected, listCursor);
                    }
                    break;
                case 1:
                    if (screen.inventory.unequip(selected, listCursor)) {
                        unequipped = true;
                    } else {
                        equipped = screen.inventory.equip(selected, listCursor);
                    }
                    break;
                case 2:
                    if (screen.inventory.unequip(selected, listCursor)) {
                        unequipped = true;
                    } else {
                        equipped = screen.inventory.equip(selected, listCursor);
                    }
                    break;
            }

            // Only a successful equip or an unequip starts the 20-tick message. Resetting tick
            // makes that delay run from now. A failed equip leaves the menu in stage 1.
            if (selected <= 2 && (equipped || unequipped)) {
                GameState.recalculateAttributes();
                tick = 0;
                stage = 2;
            }
        }
    }

    /**
     * Wide layouts put a two-line box 45 pixels above the bottom, with the list 95 pixels above
     * the box. Other layouts put a one-line box 28 pixels above the bottom, with the list 30
     * pixels above it. Both flags are cleared afterwards.
     */
    private void resetLayout() {
        if (abcd.GameState.isWide) {
            linesPerPage = 2;
            textX = 20;
            textY = Screen.height - 45;
            baseY = textY - 95;
        } else {
            linesPerPage = 1;
            textX = 25;
            textY = Screen.height - 28;
            baseY = textY - 30;
        }

        resetState();
        equipped = false;
        unequipped = false;
    }

    private void resetState() {
        pageCount = 1;
        scrollPage = 0;
        description = "";
        // The wrapping width leaves 50 pixels of margin; both wrapText and the clip use it.
        textWidth = Screen.width - 50;
        // Centres the text lines in a 28-pixel band; the subtraction happens before the shift.
        // With lineHeight 12 and two lines, (28 - 24) >> 1 gives 2, and taller text gives a
        // negative value that is clamped to 0.
        textOffsetY = 28 - Draw.lineHeight * linesPerPage >> 1;
        if (textOffsetY <= 0) {
            textOffsetY = 0;
        }

        refreshDescription();
    }

    /**
     * Rebuilds lines and description for the current stage, dropping the old text and requesting a
     * collection before making a new Vector. Stages other than 0 and 1, an empty slot in stage 0,
     * or no entry at listCursor leave lines empty.
     */
    private void refreshDescription() {
        lines = null;
        description = null;
        System.gc();
        lines = new Vector();

        if (stage == 0) {
            if (GameState.equippedItems[selected] == -1) {
                return;
            }

            int index = ItemTable.getIndexInGroup(GameState.equippedItems[selected]);
            switch (selected) {
                case 0:
                    description = GameScreen.registry.weaponEntries[index][1];
                    break;
                case 1:
                    description = GameScreen.registry.armorEntries[index][1];
                    break;
                case 2:
                    description = GameScreen.registry.itemEntries[index][1];
                    break;
                case 3:
                    description = screen.tables.descriptions[GameState.equippedItems[3]][1];
                    break;
            }
        } else if (stage == 1) {
            int itemId = -1;
            // An empty slot whose inventory array starts with -1 has no entries to describe.
            if (GameState.equippedItems[selected] == -1) {
                if (selected == 0 && screen.inventory.weapons[0][0] == -1) {
                    return;
                }
                if (selected == 1 && screen.inventory.armors[0][0] == -1) {
                    return;
                }
                if (selected == 2 && screen.inventory.gems[0][0] == -1) {
                    return;
                }
            }

            switch (selected) {
                case 0:
                    itemId = screen.inventory.weapons[listCursor][0];
                    break;
                case 1:
                    itemId = screen.inventory.armors[listCursor][0];
                    break;
                case 2:
                    itemId = screen.inventory.gems[listCursor][0];
                    break;
            }

            if (itemId == -1) {
                return;
            }

            // Weapons and armors prefix the description with getEquipmentLabel for the id; gems
            // use only the description column.
            int index = ItemTable.getIndexInGroup(itemId);
            switch (selected) {
                case 0:
                    description = GameScreen.registry.getEquipmentLabel(itemId) + GameScreen.registry.weaponEntries[index][1];
                    break;
                case 1:
                    description = GameScreen.registry.getEquipmentLabel(itemId) + GameScreen.registry.armorEntries[index][1];
                    break;
                case 2:
                    description = GameScreen.registry.itemEntries[index][1];
                    break;
                case 3:
                    description = screen.tables.descriptions[listCursor][1];
                    break;
            }
        } else {
            return;
        }

        // Wraps into lines at textWidth, then recounts pages, which also resets scrollPage.
        Draw.wrapText(lines, description, textWidth, 0);
        updatePageCount();
    }

    /**
     * Pages are a ceiling division of lines by linesPerPage: 5 lines at 2 per page gives 5 / 2 + 1
     * = 3, 4 lines gives 2, and two or fewer lines give 1. With one line per page, each line is a
     * page, so empty text gives 0.
     */
    private void updatePageCount() {
        scrollPage = 0;
        if (linesPerPage == 1) {
            pageCount = lines.size();
        } else if (lines.size() <= linesPerPage) {
            pageCount = 1;
        } else if (lines.size() % linesPerPage == 0) {
            pageCount = lines.size() / linesPerPage;
        } else {
            pageCount = lines.size() / linesPerPage + 1;
        }
    }

    /**
     * Drops the icon images and text references, then requests a garbage collection.
     */
    public final void release() {
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                if (icons[i] != null) {
                    icons[i] = null;
                }
            }
            icons = null;
        }

        description = null;
        lines = null;
        System.gc();
    }
}
