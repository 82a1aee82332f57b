package game;

import abcd.GameCanvas;
import abcd.GameTestBase;
import elements.Task;

/** Steps shared by the system menu, save/load and map 3 tests: a new game played on the test thread. */
abstract class InGameTestBase extends GameTestBase {

    /** Runs the loading view and a map load until play (GameScreen state 0). */
    GameScreen loaded() {
        // Returns the screen found once loading finishes, then plays 100 frames so the map is in
        // play before any key is pressed.
        GameScreen game = (GameScreen) finishLoading();
        play(100);
        return game;
    }

    /**
     * Holds the key for n frames, then plays one frame after the release so the game handles the
     * key-up before the next step.
     */
    void hold(int key, int n) {
        key(key);
        play(n);
        keyUp(key);
        play(1);
    }

    /** A key, then frames enough for the menus' key delay. */
    void press(int key) {
        key(key);
        play(5);
    }

    /** Left soft key, tab 3, select: the system menu (MainScreen). */
    MainScreen systemMenu(GameScreen game) {
        press(-6);
        press(-2);
        press(-2);
        press(-2);
        press(-5);
        return game.menuScreen.helpPanel;
    }

    void choose(MainScreen menu, int entry) {
        // Moves down until the cursor reaches the entry. The entry must be one the cursor can
        // reach, or this loop never ends.
        while (menu.cursor != entry) {
            press(-2);
        }
        press(-5);
    }

    /** From map 0 entry 3: one step left, then up into exit row 2 (trigger 13, map 3). */
    void walkToMap3Exit() {
        hold(-3, 2);
        walkUp();
    }

    /** Up until the hero stops (an exit refused, a wall) or the map changes. */
    void walkUp() {
        // Stops after 40 steps, or as soon as the screen leaves play (state 0) because the map
        // changed.
        for (int i = 0; i < 40 && GameScreen.state == 0; i++) {
            // Read on every step because a map load can replace the screen.
            GameFlow flow = ((GameScreen) GameCanvas.currentScreen).subScreen;
            int at = heroY(flow);
            hold(-1, 1);
            // Only a step taken while still in play and with no change in y counts as a stop.
            if (GameScreen.state == 0 && heroY(flow) == at) {
                return;
            }
        }
    }

    /** Paid (as an unlock leaves it): walks from map 0 entry 3 into map 3 and through its entry dialog. */
    void intoMap3() {
        canvas.unlockFlags[1] = true;
        walkToMap3Exit();
        throughEntryDialog();
    }

    void throughEntryDialog() {
        play(100);
        // Presses select at most 10 times. It stops once GameFlow is back in play (state 0).
        for (int i = 0; i < 10 && GameFlow.state != 0; i++) {
            play(20);
            press(-5);
        }
    }

    /** The hero's place on the map (screen position plus scroll). */
    static int heroX(GameFlow flow) {
        return flow.hero.x + flow.map.getScrollPixelX();
    }

    static int heroY(GameFlow flow) {
        return flow.hero.y + flow.map.getScrollPixelY();
    }

    /**
     * Scenes are keyed by the id written as a decimal string.
     */
    static Task quest(int id) {
        return (Task) GameScreen.mission.scenes.get(Integer.toString(id));
    }
}
