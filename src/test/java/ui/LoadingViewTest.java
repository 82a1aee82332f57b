/*
 * Checks the loading view that sits between two screens: it paints a hint or a tip, calls the next
 * screen's load() once per frame while that screen's mode counts up, then makes the loaded screen
 * current. textIn scans a band of rows of a painted frame for a light pixel, and the two wrappers
 * place that band where the tip and the hint are drawn.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import abcd.GameCanvas;
import abcd.GameState;
import abcd.GameTestBase;
import tools.Draw;

class LoadingViewTest extends GameTestBase {

    /** true if a light (text) pixel lies in rows [y0, y1) of the black view */
    private static boolean textIn(Image img, int y0, int y1) {
        int[] px = new int[240 * (y1 - y0)];
        img.getRGB(px, 0, 240, 0, y0, 240, y1 - y0);
        for (int i = 0; i < px.length; i++) {
            // A pixel counts only if all three channels are at least 128: 0x909090 passes,
            // 0xFF2020 fails.
            if ((px[i] & 0x808080) == 0x808080) {
                return true;
            }
        }
        return false;
    }

    private static boolean tipShown(Image img) {
        // One text line starting 83 pixels above the bottom of the 320-pixel view.
        return textIn(img, 320 - 83, 320 - 83 + Draw.lineHeight);
    }

    private static boolean hintShown(Image img) {
        // From one line above the vertical centre down to a line plus a font height below it.
        return textIn(img, 160 - Draw.lineHeight, 160 + Draw.lineHeight + Draw.fontHeight);
    }

    @Test
    void showsHintOrTipWhileLoadingTheNextScreenStepByStepThenMakesItCurrent() throws Exception {
        start();
        key(-7);
        frames(61); // the logo asks for the opening animation with seedValue 1
        TutorialScreen view = (TutorialScreen) canvas.defaultScreen;
        Image shot = paint();
        assertTrue(hintShown(shot));
        assertFalse(tipShown(shot));
        assertTrue(finishLoading() instanceof intro.IntroAnimationScene);
        assertEquals(0, GameState.seedValue, "hint shown once");

        Screen intro = GameCanvas.currentScreen;
        key(-5); // skip: switchScreen(3)
        Screen menu = GameCanvas.nextScreen;
        assertSame(view, GameCanvas.currentScreen);
        // These six frames only draw the bar, so the intro screen is still held as previous.
        frames(6);
        assertSame(intro, GameCanvas.previousScreen, "the first ticks only draw the bar");
        assertEquals(0, menu.mode);
        shot = paint();
        assertTrue(tipShown(shot));
        assertFalse(hintShown(shot));
        frames(1);
        assertNull(GameCanvas.previousScreen, "previous screen released before loading");
        // Modes 1 through 7 each take one frame, and the view is not finished during any of them.
        for (int step = 1; step <= 7; step++) {
            frames(1);
            assertEquals(step, menu.mode, "one load() step per frame");
            assertFalse(view.finished);
            paint();
        }
        frames(1); // load() returns true at mode 7
        assertTrue(view.finished);
        assertSame(view, GameCanvas.currentScreen, "the bar is filled first");
        // After the bar is full, two more frames hand over to the loaded screen and clear
        // nextScreen.
        frames(2);
        assertSame(menu, GameCanvas.currentScreen);
        assertNull(GameCanvas.nextScreen);
        assertFalse(view.finished);
    }
}
