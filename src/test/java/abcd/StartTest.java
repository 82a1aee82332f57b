/*
 * Exercises the start-up path: reading the screen configuration, the logo's sound prompt, and a
 * charge flow that ends without unlocking anything.
 */
package abcd;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import logo.LogoScreen;

class StartTest extends GameTestBase {

    @Test
    void initReadsScreenAndBuildsCanvasWithLogoFirst() throws Exception {
        start();
        assertEquals(240, tools.Screen.width);
        assertEquals(320, tools.Screen.height);
        assertEquals(160, tools.Screen.centerY);
        assertTrue(GameState.hasUnderscoreTag, "240_320 is the full edition");
        assertFalse(GameState.hasDashTag);
        assertTrue(GameState.isWide);
        assertTrue(GameCanvas.currentScreen instanceof LogoScreen);
        assertTrue(canvas.defaultScreen instanceof ui.TutorialScreen);
    }

    @Test
    void soundPromptLeftSoftKeyTurnsSoundOnRightOff() throws Exception {
        start();
        LogoScreen logo = (LogoScreen) GameCanvas.currentScreen;
        // Stage -100 means the logo is waiting on the sound question; either soft key answers it
        // and moves to stage 0.
        assertEquals(-100, logo.stage);
        key(-6);
        assertTrue(GameState.soundEnabled);
        assertEquals(0, logo.stage);

        // A second start gives a fresh logo, so the other answer can be tested.
        start();
        logo = (LogoScreen) GameCanvas.currentScreen;
        key(-7);
        assertFalse(GameState.soundEnabled);
        assertEquals(0, logo.stage);
    }

    @Test
    void chargeIsRefusedByTheStandInAndUnlocksNothing() throws Exception {
        start();
        canvas.verifyPending = true;
        canvas.unlockIndex = 0;
        // With a charge pending, showing the wait message must clear the pending flag, leave both
        // unlock flags false and keep the unlock level at 0.
        canvas.showMessage("...请稍等...", 2, false);
        assertFalse(canvas.verifyPending);
        assertFalse(canvas.unlockFlags[0]);
        assertFalse(canvas.unlockFlags[1]);
        assertEquals(0, canvas.unlockLevel);
    }
}
