/*
 * Saves a game from map 3 into slot 0 through the system menu, then loads it back both from the
 * in-game menu and from the title menu's load entry. It checks that position, stats, gold,
 * inventory, quest and task-log state all come back. Each test first deletes both save stores, so
 * no slot carries over from an earlier test. A further test checks that map 10 refuses saving and
 * that empty slots load nothing.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import elements.GameState;
import elements.TaskLogPanel;
import rms.RecordStore2;

class SaveLoadTest extends InGameTestBase {
    /**
     * Hero map position taken just before saving, compared again after the restore.
     */
    private int savedX;
    private int savedY;

    @BeforeEach
    void noSaves() {
        // Deletes stores save0 and save1; deleting a store that is absent throws, and that is
        // ignored, so both start absent whatever ran before.
        for (int i = 0; i < 2; i++) {
            try {
                RecordStore.deleteRecordStore("save" + i);
            } catch (Exception e) {
                // no such store yet
            }
        }
    }

    /** Map 3 (its dialog gave 60 exp, 25 gold, item 60, quest 50 → 2, task 1 → 1), one step up, saved in slot 0. */
    private MainScreen saveInMap3(GameScreen game) {
        intoMap3();
        // One step up moves the saved place off map 3's entry point, so the restore must come from
        // the slot rather than from entering the map.
        hold(-1, 1);
        savedX = heroX(game.subScreen);
        savedY = heroY(game.subScreen);
        MainScreen menu = systemMenu(game);
        canvas.unlockFlags[0] = true; // as a paid unlock of saving leaves it
        // Entry 1 is save; with flag 0 set it opens screen 2, and the next select writes slot 0,
        // after which the sub-screen is no longer updating.
        choose(menu, 1);
        assertEquals(2, menu.screen);
        press(-5);
        assertFalse(menu.subScreen.updating);
        paint();
        return menu;
    }

    /** The game saved by saveInMap3, as restored into a fresh GameScreen (new game state reset first). */
    private void assertRestored(GameScreen game) {
        assertEquals(0, GameScreen.state);
        assertEquals(3, abcd.GameState.mapId);
        assertEquals(savedX, heroX(game.subScreen));
        assertEquals(savedY, heroY(game.subScreen));
        assertEquals(2, GameState.level);
        assertEquals(60, GameState.experience);
        // 1025 is the new game's 1000 gold plus the dialog's 25; its 60 experience gives level 2.
        assertEquals(1025, GameState.gold);
        assertEquals(10, GameState.equippedItems[0]);
        assertEquals(25, GameState.equippedItems[1]);
        assertTrue(game.menuScreen.inventory.hasItem(60));
        assertEquals(4, game.menuScreen.inventory.itemCount);
        assertEquals(2, quest(50).status);
        assertEquals(1, TaskLogPanel.taskStates[1]);
        assertEquals(3, game.menuScreen.slotIndex[0], "the slot summary names map 3");
        assertNotEquals(-1, game.menuScreen.equipSlots[0][0]);
        paint();
    }

    @Test
    void paidSaveWritesTheSlotAndLoadingInGameRestoresIt() throws Exception {
        GameScreen game = newGame();
        MainScreen menu = saveInMap3(game);
        assertEquals(3, game.menuScreen.slotIndex[0]);
        RecordStore2 store = new RecordStore2();
        // Reading the store directly confirms that its first value is map 3 and that slot 1 is
        // still empty (-1).
        store.open(0);
        assertEquals(3, store.readValues()[0]);
        assertEquals(-1, game.menuScreen.equipSlots[1][0]);

        // Back out, return to play with entry 6 and walk down out of map 3, so the load runs from
        // map 0 into a fresh GameScreen.
        press(-7);
        choose(menu, 6);
        // Bounded at 20 steps, so a blocked walk ends the loop instead of hanging the test.
        for (int i = 0; i < 20 && abcd.GameState.mapId == 3; i++) {
            hold(-2, 1); // down to map 3's exit
        }
        game = loaded();
        assertEquals(0, abcd.GameState.mapId);
        menu = systemMenu(game);
        // Entry 2 opens the load screen (3), and select loads slot 0 through the loading view.
        choose(menu, 2);
        assertEquals(3, menu.screen);
        paint();
        press(-5);
        assertRestored(loaded());
    }

    @Test
    void titleMenuLoadEntryRestoresTheSavedSlot() throws Exception {
        GameScreen game = newGame();
        MainScreen menu = saveInMap3(game);
        press(-7);
        choose(menu, 5);
        // Entry 5 leaves to the title menu; there, one step down and select reach its load list
        // (state 5), which names map 3 for slot 0, and the next select loads it.
        menu.MenuScreen title = (menu.MenuScreen) finishLoading();
        play(10);
        press(-2);
        press(-5);
        assertEquals(5, field(title, "state"));
        assertEquals(3, ((int[]) field(title, "slotNameIndex"))[0]);
        assertNotEquals(-1, ((int[][]) field(title, "saveSlots"))[0][0]);
        press(-5);
        assertRestored(loaded());
    }

    @Test
    void bossMapsRefuseSavingAndEmptySlotsDoNotLoad() throws Exception {
        GameScreen game = newGame();
        MainScreen menu = systemMenu(game);
        canvas.unlockFlags[0] = true;
        choose(menu, 1);
        // Map 10 is set directly; save then reports status 10 and writes nothing, so the store
        // table stays null and slot 0's summary stays -1.
        abcd.GameState.mapId = 10; // as entering the first boss map leaves it
        key(-5);
        assertEquals(10, menu.subScreen.status, "此场景不能存档");
        assertFalse(menu.subScreen.updating);
        paint();
        play(5);
        assertNull(new RecordStore2().readTable());
        assertEquals(-1, game.menuScreen.equipSlots[0][0]);
        // Puts map 0 back so that the later menu steps run as on an ordinary map.
        abcd.GameState.mapId = 0;

        press(-7);
        choose(menu, 2);
        // Loading empty slot 0 keeps the load screen open and the same GameScreen current.
        press(-5); // slot 0 is empty
        assertEquals(3, menu.screen);
        assertSame(game, abcd.GameCanvas.currentScreen);

        press(-7);
        choose(menu, 5);
        menu.MenuScreen title = (menu.MenuScreen) finishLoading();
        play(10);
        press(-2);
        press(-5);
        // At the title menu, selecting the empty slot puts it in state 6 and loads nothing.
        press(-5); // an empty slot goes back to the title menu
        assertEquals(6, field(title, "state"));
        assertSame(title, abcd.GameCanvas.currentScreen);
    }
}
