/*
 * Opens the tab menu on a fresh map 0 and drives it only with key presses, each followed by four
 * painted frames. The tests check GameScreen and MenuScreen states, the equipment slots in
 * GameState, the attack and defence they recompute, and the bag's rows, counts and modes. bag is
 * the GameScreen's inventory, so items added to it appear both in the equipment lists and in the
 * bag tab. The status test swaps in a coloured digit strip as menu image 15 and reads the numbers
 * back from painted pixels.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import elements.GameState;

/** Issue 7: the in-game tab menu (equipment, status, bag) on a new game. */
class InGameMenuTest extends abcd.GameTestBase {

    private GameScreen gs;
    private UpgradeScreen bag;

    /** New game on map 0, then the left soft key opens the menu. */
    private void openMenu() throws Exception {
        start();
        // Screen 4 is the game; 30 painted frames let it reach state 0 before the left soft key
        // opens the menu.
        gs = (GameScreen) switchTo(4);
        for (int i = 0; i < 30; i++) { paint(); frames(1); }
        assertEquals(0, GameScreen.state);
        bag = gs.menuScreen.inventory;
        press(-6);
    }

    /** One key, then the frames the menu waits between keys (painting each). */
    private void press(int k) {
        key(k);
        play(4);
    }

    @Test
    void leftSoftKeyOpensMenuTabsCycleRightSoftKeyReturnsToPlay() throws Exception {
        openMenu();
        assertEquals(2, GameScreen.state);
        assertEquals(0, gs.menuScreen.selectedTab);
        // Down cycles the tabs 0→1→2→3 and wraps to 0; up from 0 wraps to 3.
        int[] expected = {1, 2, 3, 0};
        for (int t : expected) {
            press(-2);
            assertEquals(t, gs.menuScreen.selectedTab);
        }
        press(-1);
        assertEquals(3, gs.menuScreen.selectedTab);
        // The right soft key leaves the menu and resets the selected tab to 0.
        press(-7);
        assertEquals(0, GameScreen.state);
        assertEquals(0, gs.menuScreen.selectedTab);
        play(5);
    }

    @Test
    void equipmentListsBagPerSlotEquipsUnequipsAndRecomputesStats() throws Exception {
        openMenu();
        // Adds weapon 11, ring 62 and gem 66 to the starting bag.
        bag.addItem(11, 1);
        bag.addItem(62, 1);
        bag.addItem(66, 1);
        assertEquals(20, GameState.attack); // 10 + weapon 10
        press(-5);                           // tab 0 → EquipMenu, weapon slot
        assertEquals(1, MenuScreen.screenState);
        press(-5);                           // list: the bag's weapons 10, 11
        // The weapon list holds two rows, 10 and 11; one down and fire equips 11.
        assertEquals(2, bag.counts[0]);
        press(-2);
        press(-5);
        assertEquals(11, GameState.equippedItems[0]);
        assertEquals(30, GameState.attack); // 10 + 20
        // Waits out the equip message before the next keys.
        play(20);
        press(-2);                           // back on weapon 11: selecting it again unequips
        press(-5);
        assertEquals(-1, GameState.equippedItems[0]);
        assertEquals(10, GameState.attack);
        play(20);
        // Back to the slot list; two downs reach slot 2, the ring.
        press(-7);
        press(-2);
        press(-2);                           // ring slot lists the rings only (5.8): ring 62, not gem 66
        press(-5);
        assertEquals(1, bag.counts[2]);
        assertEquals(62, bag.gems[0][0]);
        press(-5);
        assertEquals(62, GameState.equippedItems[2]);
        play(20);
        press(-7);
        // Two right soft presses: out of the list, then out of the equipment screen.
        press(-7);
        assertEquals(0, MenuScreen.screenState);
    }

    /** Draws the status panel with a digit strip whose cells are told apart by colour, and reads the numbers back. */
    @Test
    void statusShowsLevelHealthManaAttackDefenceExpGold() throws Exception {
        openMenu();
        press(-2);
        Image digits = Image.createImage(110, 13);
        Graphics g = digits.getGraphics();
        for (int d = 0; d < 10; d++) {
            // Cell d gets a colour whose bits from 20 up hold d + 1 and whose low 16 bits hold 1,
            // so any pixel names its digit.
            g.setColor(((d + 1) << 20) | 1);
            g.fillRect(d * 11, 0, 11, 13);
        }
        gs.menuScreen.images[15] = digits;
        Image img = paint();
        int[] row = new int[240];
        // Each pair is x of the rightmost digit and top y of a number: level, health, max health,
        // mana, max mana, attack, defence, experience, gold.
        int[][] at = {{167, 48}, {145, 78}, {189, 78}, {145, 108}, {189, 108}, {167, 138}, {167, 168}, {189, 198}, {189, 228}};
        int[] shown = new int[at.length];
        for (int i = 0; i < at.length; i++) {
            img.getRGB(row, 0, 240, 0, at[i][1] + 6, 240, 1);
            int v = 0;
            // Reads leftwards one 11-pixel cell at a time, 5 pixels into each cell and 6 rows down
            // its 13-pixel height, multiplying the place value by 10 each step.
            for (int k = 0, p = 1; at[i][0] + 5 - 11 * k >= 0; k++, p *= 10) {
                int c = row[at[i][0] + 5 - 11 * k] & 0xFFFFFF;
                // A pixel without the strip's low bits ends the number; for gold, cells read 0, 0,
                // 0, 1 from the right and give 1000.
                if ((c & 0xFFFF) != 1) break;
                v += ((c >> 20) - 1) * p;
            }
            shown[i] = v;
        }
        assertArrayEquals(new int[] {GameState.level, GameState.currentHealth, GameState.maxHealth, GameState.currentMana,
                GameState.maxMana, GameState.attack, GameState.defence, GameState.experience, GameState.gold}, shown);
        assertArrayEquals(new int[] {1, 50, 50, 50, 50, 20, 26, 0, 1000}, shown);
    }

    @Test
    void bagListsItemsWithDescriptionsScrollsAndUsesThePill() throws Exception {
        openMenu();
        int[] more = {11, 12, 13, 26, 27, 60, 61};
        for (int id : more) bag.addItem(id, 1);
        // Seven added to the three starting items makes 10 rows.
        assertEquals(10, bag.itemCount);
        press(-2);
        press(-2);
        press(-5);                           // tab 2 → the bag
        assertEquals(3, MenuScreen.screenState);
        assertEquals(GameScreen.registry.weaponEntries[0][1], bag.descText);
        // Nine downs reach row 9, ring 61, with the list scrolled to top 3.
        for (int i = 1; i < 10; i++) press(-2);
        assertEquals(GameScreen.registry.itemEntries[1][1], bag.descText); // row 9: ring 61, list scrolled
        assertEquals(3, field(bag, "scrollTop"));
        // One more down wraps to row 0 and scrolls back to the top.
        press(-2);
        assertEquals(0, field(bag, "scrollTop"));
        press(-2);
        press(-2);
        assertEquals("复活药丸", bag.itemName(2));
        GameState.currentHealth = 3;
        GameState.currentMana = 1;
        // The pill fills health and mana to 50 and its stack falls from 10 to 9; the 32 frames
        // that follow let the message end and mode return to 0.
        press(-5);
        assertEquals(9, bag.items[2][1]);
        assertEquals(50, GameState.currentHealth);
        assertEquals(50, GameState.currentMana);
        play(32);
        assertEquals(0, field(bag, "mode"));
        bag.addItem(83, 1);                  // in the key range, past the three keys of the table
        // Ten downs pass over row 10, so the nameless item 83 is painted.
        for (int i = 0; i < 10; i++) press(-2);
        assertEquals("", bag.itemName(10));
        assertEquals("", GameScreen.registry.getName(83));
        press(-7);
        assertEquals(0, MenuScreen.screenState);
    }

    private int rowOf(int id) {
        // Linear scan of the bag's rows; -1 when the id is absent.
        for (int i = 0; i < bag.itemCount; i++) if (bag.items[i][0] == id) return i;
        return -1;
    }

    private void useGem(int tab) {
        // Assumes the cursor is on row 0 and moves down to the gem's row; fire opens its use, tab
        // 1 moves to armour, and fire applies the gem.
        for (int i = rowOf(66); i > 0; i--) press(-2);
        press(-5);
        if (tab == 1) press(-2);
        press(-5);
    }

    @Test
    void gemUpgradesEquippedWeaponAndArmour() throws Exception {
        openMenu();
        // Two gems: one for the weapon, one for the armour.
        bag.addItem(66, 2);
        press(-2);
        press(-2);
        press(-5);
        useGem(0);
        play(60);
        // Weapon 10 becomes 15, raising attack to 10 + 13.
        assertEquals(15, GameState.equippedItems[0]);
        assertTrue(bag.hasItem(15));
        assertFalse(bag.hasItem(10));
        assertEquals(23, GameState.attack); // 10 + 13
        useGem(1);
        play(60);
        // The armour becomes 30, defence 10 + 21, and both gems are used.
        assertEquals(30, GameState.equippedItems[1]);
        assertEquals(31, GameState.defence); // 10 + 21
        assertFalse(bag.hasItem(66));
    }

    @Test
    void gemIsKeptWhenNothingIsEquippedOrTheItemIsTopLevel() throws Exception {
        openMenu();
        bag.addItem(66, 1);
        bag.addItem(20, 1);
        // Equipment tab, weapon slot, then equipped weapon 10, which unequips it.
        press(-5);
        press(-5);
        press(-5);                           // weapon 10 equipped: selecting it unequips
        play(20);
        // Out of the equipment screen and down to the bag tab.
        press(-7);
        press(-7);
        press(-2);
        press(-2);
        press(-5);
        useGem(0);
        assertEquals(6, field(bag, "mode"));  // "尚未装备无法升级"
        play(12);
        // The gem is not used up when nothing is equipped.
        assertEquals(1, bag.items[rowOf(66)][1]);
        // Back into equipment to equip weapon 20 from the second row of the list.
        press(-7);
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        press(-2);
        press(-5);                           // equip weapon 20, the top level
        assertEquals(20, GameState.equippedItems[0]);
        play(20);
        press(-7);
        press(-7);
        press(-2);
        press(-2);
        press(-5);
        useGem(0);
        assertEquals(5, field(bag, "mode"));  // "最高级物品"
        play(12);
        assertTrue(bag.hasItem(66));
        assertEquals(20, GameState.equippedItems[0]);
    }

    @Test
    void usingTheLastPillWhenItIsTheOnlyItemEmptiesTheBag() throws Exception {
        openMenu();
        // Removes weapon 10, item 25 and nine pills, leaving a single pill as the only item.
        bag.consume(10, 1);
        bag.consume(25, 1);
        bag.consume(67, 9);
        press(-2);
        press(-2);
        press(-5);
        GameState.currentHealth = 3;
        press(-5);
        // Row 0 reads -1 once the last pill is used, so the bag is empty.
        assertEquals(-1, bag.items[0][0]);
        assertEquals(50, GameState.currentHealth);
        play(32);
        press(-7);
        assertEquals(0, MenuScreen.screenState);
    }
}
