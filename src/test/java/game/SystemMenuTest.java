/*
 * Walks the in-game system menu's entries: the task log after map 3's entry dialog, the help pages
 * and their categories, the sound toggle, return to play, leaving to the title menu, and save
 * while its unlock is unpaid. The entries given to choose lead to these screens: 0 to the task log
 * (1), 3 to help (4), 4 to sound (5), 6 back to play, 5 to the title menu, and 1 to the charged
 * save.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import elements.TaskLogPanel;

class SystemMenuTest extends InGameTestBase {

    @Test
    void taskLogListsWhatTheDialogRecordedAndOpensDetails() throws Exception {
        GameScreen game = newGame();
        intoMap3(); // its entry dialog records task-log entry 1 (command 18)
        MainScreen menu = systemMenu(game);
        choose(menu, 0);
        TaskLogPanel log = menu.selectPanel;
        assertEquals(1, menu.screen);
        assertEquals(1, TaskLogPanel.completedCount);
        paint();

        // Select on an unrecorded entry puts the log in mode 1, and a second select returns it to
        // the list (mode 0).
        press(-5); // entry 0 was never recorded: "尚未接受"
        assertEquals(1, log.mode);
        paint();
        press(-5);
        assertEquals(0, log.mode);

        // Entry 1, recorded by the dialog, opens a detail view one page long.
        press(-2);
        press(-5);
        assertEquals(1, log.selectedIndex);
        assertTrue(log.detailOpen);
        assertEquals(1, log.pageCount, "every task text fits one page at 240x320");
        paint();
        press(-5); // confirm on a one-page detail closes it
        assertEquals(0, log.mode);
        press(-7);
        assertEquals(0, menu.screen);
        assertEquals(0, menu.mode);
    }

    @Test
    void helpPagesSoundReturnToPlayAndLeave() throws Exception {
        GameScreen game = newGame();
        MainScreen menu = systemMenu(game);
        choose(menu, 3);
        assertEquals(4, menu.screen);
        int pages = (Integer) field(menu, "pageCount");
        assertTrue(pages > 1);
        paint();
        // Each select turns a page and wraps after the last one: with 3 pages the cursor goes 1,
        // 2, 0.
        for (int i = 1; i <= pages; i++) {
            press(-5);
            assertEquals(i % pages, field(menu, "pageCursor"));
        }
        // Right moves the category from 0 to 1; two lefts then go 1, 0 and wrap to 2.
        press(-4);
        assertEquals(1, field(menu, "category"));
        paint();
        press(-3);
        press(-3);
        assertEquals(2, field(menu, "category"));
        press(-7);
        assertEquals(0, menu.screen);

        boolean sound = abcd.GameState.soundEnabled;
        choose(menu, 4);
        assertEquals(5, menu.screen);
        paint();
        // Each select flips soundEnabled, so two selects restore it.
        press(-5);
        assertEquals(!sound, abcd.GameState.soundEnabled);
        press(-5);
        assertEquals(sound, abcd.GameState.soundEnabled);
        press(-7);

        choose(menu, 6);
        assertEquals(0, GameScreen.state);
        int y = heroY(game.subScreen);
        hold(-2, 2);
        assertTrue(heroY(game.subScreen) > y, "play goes on");

        menu = systemMenu(game);
        choose(menu, 5);
        assertTrue(finishLoading() instanceof menu.MenuScreen);
    }

    @Test
    void saveIsChargedAndTheStandInRefusesIt() throws Exception {
        GameScreen game = newGame();
        MainScreen menu = systemMenu(game);
        // With flag 0 unset, choosing save only starts the charge; the refusal leaves the menu at
        // its top level with no sub-screen, and the cursor still moves from 1 to 2.
        choose(menu, 1);
        assertEquals(0, canvas.unlockIndex, "the charge for unlock 0 started");
        assertFalse(canvas.verifyPending, "its refusal came back through onStateChanged");
        assertFalse(canvas.unlockFlags[0]);
        assertEquals(0, canvas.unlockLevel);
        assertEquals(0, menu.mode);
        assertEquals(0, menu.screen);
        assertNull(menu.subScreen);
        press(-2);
        assertEquals(2, menu.cursor, "the menu goes on taking keys");
        play(3);
        assertEquals(0, menu.screen, "no save screen opens later");
    }
}
