package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import elements.GameState;

/** Issue 7: the shop of map 7, opened by its keeper's dialog (command 15). */
class ShopTest extends abcd.GameTestBase {

    private GameScreen gs;
    private UpgradeScreen bag;

    /**
     * Presses a key, then plays 4 frames for the menus' key delay.
     */
    private void press(int k) {
        key(k);
        play(4);
    }

    /** New game on map 0; walk up through exit row 4 into the shop (map 7). */
    private void enterShopMap() throws Exception {
        start();
        gs = (GameScreen) switchTo(4);
        play(30);
        bag = gs.menuScreen.inventory;
        // 12 px a frame for 2 frames is 24 px, one tile.
        key(-4);                                  // one tile right (12 px a frame), under exit row 4
        play(2);
        keyUp(-4);
        key(-1);
        // At most 200 frames of walking up, stopping once the map is no longer 0.
        for (int i = 0; i < 200 && abcd.GameState.mapId == 0; i++) play(1);
        keyUp(-1);
        assertEquals(7, abcd.GameState.mapId);
        play(30);
        assertEquals(0, GameScreen.state);
    }

    /** Walk up to the counter, talk to the keeper; his second entry opens the shop. */
    private void openShop() throws Exception {
        // Enters the shop map only if this test has not done so already.
        if (gs == null) enterShopMap();
        key(-1);
        for (int i = 0; i < 200 && GameFlow.state == 0; i++) play(1);
        keyUp(-1);
        assertTrue(gs.subScreen.dialogOpen);     // "欢迎光临…"
        play(10);                                  // the page types out
        press(-5);                                // next entry: 0#15() opens the shop
        assertEquals(3, GameScreen.state);
        assertNotNull(gs.shop);
    }

    @Test
    void buyTakesGoldAndAddsTheItemAndIsRefusedWithoutEnoughGold() throws Exception {
        openShop();
        assertEquals(1000, GameState.gold);
        press(-5);                                // buy tab → goods list, first row: weapon 10 at 1000
        press(-5);                                // "是否购买"
        press(-5);
        assertEquals(0, GameState.gold);
        // Row 0 holds weapon 10. The one bought on top of the starter one makes 2.
        assertEquals(2, bag.items[0][1]);
        play(30);
        // Gold is now 0, which is less than 5000, so the purchase is refused.
        press(-2);                                // weapon 11 at 5000
        press(-5);
        press(-5);                                // "金额不足"
        assertEquals(0, GameState.gold);
        assertFalse(bag.hasItem(11));
        play(15);
        for (int i = 0; i < 6; i++) press(-2);   // row 7: the list has scrolled
        press(-7);                                // back to the tabs
        press(-5);                                // the list again, from its first row
        assertEquals(0, field(gs.shop, "scrollTop"));
    }

    @Test
    void sellGivesGoldRemovesTheItemAndKeepsItEquippedWhileOneIsLeft() throws Exception {
        openShop();
        // With the starter weapon this makes three of weapon 10.
        bag.addItem(10, 2);                       // three of the equipped weapon 10 (each sells for 1000/4)
        press(-2);                                // sell tab
        press(-5);                                // the bag's list
        press(-5);                                // "是否出售"
        press(-5);                                // "已装备 是否出售"
        press(-5);                                // quantity picker, starts at 3
        press(-3);
        press(-3);                                // → 1
        press(-5);
        // One sold at 1000 / 4: 1000 + 250 = 1250.
        assertEquals(1250, GameState.gold);
        assertEquals(2, bag.items[0][1]);
        assertEquals(10, GameState.equippedItems[0]);   // 5.13: some left, still equipped
        // Attack is 20 with weapon 10 equipped and 10 once it is unequipped.
        assertEquals(20, GameState.attack);
        play(30);
        // Sells the remaining two: 1250 + 2 × 250 = 1750.
        press(-5);                                // sell the other two: unequipped
        press(-5);
        press(-5);
        press(-5);
        assertEquals(1750, GameState.gold);
        assertFalse(bag.hasItem(10));
        assertEquals(-1, GameState.equippedItems[0]);
        assertEquals(10, GameState.attack);
        play(30);
    }

    @Test
    void leavingTheShopResumesTheDialogAndResetsTheBagView() throws Exception {
        enterShopMap();
        press(-6);                                // menu, bag tab, cursor on row 2, back to play
        press(-2);
        press(-2);
        press(-5);
        press(-2);
        press(-2);
        assertEquals(2, field(bag, "cursorRow"));
        press(-7);
        press(-7);
        openShop();
        press(-7);
        // Leaving the shop resets the bag's cursor from row 2 to row 0.
        assertEquals(0, field(bag, "cursorRow"));
        assertEquals(0, GameScreen.state);
        assertEquals(1, GameFlow.state);           // the keeper's last page "欢迎再来。"
        assertTrue(gs.subScreen.dialog.autoAdvance);
        assertEquals(2, gs.subScreen.dialog.entryIndex);
        play(10);
        press(-5);
        assertEquals(0, GameFlow.state);
        assertFalse(gs.subScreen.dialogOpen);
    }

    @Test
    void sellListScrollsPastTheNumberOfShopGoods() throws Exception {
        openShop();
        for (int id = 11; id <= 29; id++) bag.addItem(id, 1);
        // The 2 rows already in the bag plus 19 added (ids 11 to 29) make 21.
        assertEquals(21, bag.itemCount);
        press(-2);
        press(-5);
        // Twenty steps down from row 0 reach row 20, the last of 21.
        for (int i = 0; i < 20; i++) press(-2);
        press(-5);                                // "是否出售" for the last row, armour 29
        press(-5);
        assertFalse(bag.hasItem(29));
        // Armour 29 sells for 35000 / 4 = 8750, on top of the 1000 starting gold.
        assertEquals(1000 + 35000 / 4, GameState.gold);
        play(30);
    }
}
