/*
 * Checks the gate on map 3's exit from a new game. Walking into it starts the charge for unlock 1,
 * and while flag 1 stays false the hero is held at the exit on map 0 and can still walk away. Once
 * the flag is set, the same walk leads into map 3 at entry 0, and its entry dialog sets quest 50
 * to status 2.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Map3GateTest extends InGameTestBase {

    @Test
    void exitIntoMap3IsChargedAndRefusedUnpaidAndLeadsInWhenPaid() throws Exception {
        GameScreen game = newGame();
        GameFlow flow = game.subScreen;
        walkToMap3Exit();
        assertEquals(1, canvas.unlockIndex, "the charge for unlock 1 started");
        assertFalse(canvas.verifyPending, "its refusal came back through onStateChanged");
        assertFalse(canvas.unlockFlags[1]);
        assertEquals(0, canvas.unlockLevel);
        int y = heroY(flow);
        // Pushing up again must neither move the hero nor start the loading view while the exit is
        // unpaid.
        hold(-1, 2);
        assertEquals(0, GameScreen.state);
        assertEquals(0, abcd.GameState.mapId);
        assertEquals(y, heroY(flow), "the hero stays at the exit");
        hold(-2, 2);
        assertTrue(heroY(flow) > y, "play goes on");

        canvas.unlockFlags[1] = true; // as a paid unlock leaves it
        walkUp();
        throughEntryDialog();
        assertEquals(3, abcd.GameState.mapId);
        assertEquals(0, abcd.GameState.entryPoint);
        assertEquals(2, quest(50).status, "map 3's entry dialog ran");
        assertEquals(0, GameFlow.state);
        paint();
    }
}
