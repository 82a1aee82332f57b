package game;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import abcd.GameTestBase;
import elements.GameState;
import elements.Monster;

/** Issue 6 helpers: a new game, a map change as an exit makes it, keys held as a player does. */
abstract class FightTestBase extends GameTestBase {

    GameScreen game;

    /** Title menu → new game → skip the lessons: the hero stands on map 0. */
    protected GameScreen newGame() throws Exception {
        return game = super.newGame();
    }

    Monster npc(int key) {
        // NPCs are keyed by their number written as a string.
        return (Monster) game.subScreen.sceneData.npcsByName.get("" + key);
    }

    String hint() throws Exception {
        // statusIndex is private and is read by reflection. It only means something while the
        // status text is shown, hence the assert.
        Field f = elements.HudPanel.class.getDeclaredField("statusIndex");
        f.setAccessible(true);
        assertTrue(game.hudPanel.showStatusText);
        return tools.GameScreen.hintMessages[f.getInt(game.hudPanel)];
    }

    /** Until one enemy coming for the hero (both stop in the hero's column) has touched it. */
    void waitForTouch() {
        int hp = GameState.currentHealth;
        for (int i = 0; i < 200 && GameState.currentHealth == hp; i++) {
            frames(1);
        }
        assertTrue(GameState.currentHealth < hp, "an enemy touched the hero");
    }

    /** Drinks a potion (key 1) when health runs low: an enemy pinning the hero hits every frame. */
    void frame() {
        frames(1);
        // Below 10, the next hits could kill the hero, so a potion is drunk at once.
        if (GameState.currentHealth < 10) {
            key(49);
        }
    }

    /** Pushes head-on into the enemies coming from above (each head-on hit stops the hero) until n have fallen. */
    Monster meleeKill(int n) {
        waitForTouch();
        Monster first = null;
        for (int i = 0; i < 300; i++) {
            int down = 0;
            // Counts both enemies, 52 before 51. first keeps the first one seen down and is never
            // replaced.
            for (int k = 52; k >= 51; k--) {
                if (npc(k).showEffect) {
                    down++;
                    first = first == null ? npc(k) : first;
                }
            }
            if (down >= n) {
                return first;
            }
            // Press and release every other frame: a head-on hit stops the hero, so the key is
            // pressed again each round.
            key(-1);
            frame();
            keyUp(-1);
            frame();
        }
        // fail returns its type parameter, so its result can be returned as a Monster.
        return fail("the enemies did not fall");
    }

    /** A spoken page: the first key shows all of its text, the second goes on (after 4 frames each). */
    void closeDialog() {
        // At most four key presses, two for each spoken page.
        for (int i = 0; i < 4 && GameFlow.state == 1; i++) {
            paint();
            frames(5);
            key(-5);
        }
        assertEquals(0, GameFlow.state);
    }

}
