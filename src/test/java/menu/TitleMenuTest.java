/*
 * Drives the title menu through the shared game test harness, sending key codes and touches frame
 * by frame and reading the menu's private fields by reflection to follow its state machine. Every
 * test calls menu() before pressing keys: it starts the game, turns sound on with the left soft
 * key, switches to screen 3 and waits out the fade and key filter so later presses register. The
 * tests cover cursor wrapping, the help, sound and about pages, a load picker fed by a record
 * store written beforehand, and exit.
 */
package menu;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import abcd.GameCanvas;
import abcd.GameState;
import abcd.GameTestBase;
import rms.RecordStore2;

class TitleMenuTest extends GameTestBase {
    /**
     * Set by menu(); state() and index() read its fields, so menu() must run before them.
     */
    private MenuScreen menu;

    private MenuScreen menu() throws Exception {
        start();
        key(-6); // sound on
        menu = (MenuScreen) switchTo(3);
        frames(12); // past the fade and the key filter
        return menu;
    }

    private int state() throws Exception {
        return (Integer) field(menu, "state");
    }

    private int index() throws Exception {
        return (Integer) field(menu, "menuIndex");
    }

    /** a key as the player presses it: the menu takes one key per 4 frames */
    private void press(int code) {
        key(code);
        frames(4);
    }

    /**
     * Moves down until the cursor reaches the entry, then confirms with fire; the loop only ends
     * if moving down can reach that entry.
     */
    private void select(int entry) throws Exception {
        while (index() != entry) {
            press(-2);
        }
        press(-5);
    }

    private static int musicState() throws Exception {
        // Reads the sound manager's private player so the tests can see whether music is playing
        // (STARTED) or stopped (PREFETCHED).
        return ((Player) field(GameState.soundManager, "player")).getState();
    }

    @Test
    void cursorWrapsAndTouchCornersActAsSoftKeys() throws Exception {
        menu();
        // State 6 is the main list; the help, sound, about and load pages return to it.
        assertEquals(6, state());
        assertEquals(0, index());
        press(-1);
        assertEquals(5, index(), "up wraps to exit");
        press(56);
        assertEquals(0, index(), "down ('8') wraps to new game");
        // Two downs from entry 0 leave the cursor on entry 2, so the bottom-left touch confirms
        // help.
        press(-2);
        press(-2);
        canvas.pointerPressed(5, 315); // bottom-left: left soft key
        frames(4);
        assertEquals(3, state(), "help");
        canvas.pointerPressed(235, 315); // bottom-right: right soft key
        frames(4);
        assertEquals(6, state());
        // The cursor is still on entry 2, so only one accepted up gives index 1.
        key(-1);
        key(-1);
        assertEquals(1, index(), "a second key within 4 frames is dropped");
        frames(4);

        GameState.hasDashTag = true; // the no-sound edition: the sound entry is skipped
        press(-2);
        press(-2);
        // From entry 1, down goes to 2 and then jumps over 3 to 4; up from 4 likewise lands on 2.
        assertEquals(4, index());
        press(-1);
        assertEquals(2, index());
    }

    @Test
    void helpSoundAboutAndNewGame() throws Exception {
        menu();
        select(2);
        assertEquals(3, state());
        assertEquals(2, field(menu, "pageCount"), "page 0 needs two screenfuls");
        paint();
        press(-5);
        assertEquals(1, field(menu, "scrollIndex"));
        press(-5);
        assertEquals(0, field(menu, "scrollIndex"), "scrolling wraps");
        // Right steps through three help pages and wraps from 2 back to 0.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < pages.length; i++) {
            press(-4);
            assertEquals(pages[i], field(menu, "page"));
            paint();
        }
        press(-3);
        assertEquals(2, field(menu, "page"), "left from page 0 wraps to page 2");
        press(-7);
        assertEquals(6, state());
        assertNull(field(menu, "textLines"));

        select(3);
        assertEquals(2, state());
        paint();
        // Music plays because menu() turned sound on with the left soft key.
        assertEquals(Player.STARTED, musicState());
        // Fire turns sound off and stops the player; the left soft key turns it back on.
        press(-5);
        assertFalse(GameState.soundEnabled);
        assertEquals(Player.PREFETCHED, musicState(), "menu music stopped");
        press(-6);
        assertTrue(GameState.soundEnabled);
        assertEquals(Player.STARTED, musicState());
        press(-7);

        select(4);
        assertEquals(7, state());
        assertEquals("关  于", ((java.util.Vector) field(menu, "textLines")).elementAt(0));
        paint();
        press(-7);
        assertEquals(6, state());

        select(0);
        assertTrue(GameCanvas.nextScreen instanceof game.IntroScreen, "code 2");
        assertTrue(finishLoading() instanceof game.IntroScreen);
    }

    @Test
    void loadPickerShowsSavedSlotAndRefusesTheEmptyOne() throws Exception {
        int[] when = {12, 34, 56, 2026, 12, 12};
        RecordStore2 store = new RecordStore2();
        // Writes a full record into store 1, so slot 1 has a save and slot 0 stays empty.
        store.open(1);
        store.writeValues(new int[8]);
        store.writeItems(new int[50][2]);
        // Row 0 column 3 becomes the slot's score (80), row 2 its save time and row 4 column 5 its
        // place index (4), as the asserts below read back.
        store.writeTable(new int[][] {{0, 0, 0, 80, 0, 0}, new int[6], when, new int[6], {0, 0, 0, 0, 0, 4}});
        store.writeTasks(new int[76], new int[9]);
        store.save();

        menu();
        // Starts the picker on the empty slot to check that it is refused.
        GameState.selectedSlot = 0;
        select(1);
        assertEquals(5, state());
        int[][] slots = (int[][]) field(menu, "saveSlots");
        assertEquals(-1, slots[0][0], "slot 0 is empty");
        assertArrayEquals(when, slots[1], "slot 1 shows its save time");
        assertEquals(4, ((int[]) field(menu, "slotNameIndex"))[1], "and its place");
        assertEquals(80, ((int[]) field(menu, "slotScores"))[1]);
        paint();
        press(-5);
        assertEquals(6, state(), "an empty slot cannot be chosen");
        assertSame(menu, GameCanvas.currentScreen);

        // Fire on entry 1 reopens the picker, and down moves the choice to slot 1.
        press(-5);
        press(-2);
        assertEquals(1, GameState.selectedSlot);
        paint();
        press(-7);
        assertEquals(6, state(), "right soft key goes back");
        // Reopens the picker with slot 1 still chosen; the left soft key then confirms it.
        press(-5);
        key(-6);
        assertTrue(GameCanvas.nextScreen instanceof game.GameScreen, "code 4 continues slot 1");
        assertTrue(GameState.vibrateEnabled);
        assertEquals(1, GameState.selectedSlot);
    }

    @Test
    void exitEndsTheLoopThenDestroysTheMidlet() throws Exception {
        menu();
        // Up from entry 0 wraps to exit, and the left soft key confirms it.
        press(-1);
        key(-6);
        Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        // Polls for up to 40 × 50 ms = 2 s, since the shutdown happens on the game loop thread and
        // not on this one.
        for (int i = 0; i < 40 && !destroyed.getBoolean(midlet); i++) {
            Thread.sleep(50);
        }
        assertTrue(destroyed.getBoolean(midlet), "notifyDestroyed from the game loop thread");
        assertSame(menu, GameCanvas.currentScreen);
    }
}
