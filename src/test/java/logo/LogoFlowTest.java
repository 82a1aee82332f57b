/*
 * Checks the logo screen after the sound prompt. A touch in a bottom corner turns sound on or off.
 * Then the splash logo shows for 29 frames and the second logo up to frame 60, after which the
 * loading view leads to the opening animation, or to the title menu when the underscore tag is
 * off.
 */
package logo;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import abcd.GameCanvas;
import abcd.GameState;
import abcd.GameTestBase;
import tools.Draw;

class LogoFlowTest extends GameTestBase {

    /**
     * Reads one ARGB pixel of the image.
     */
    private static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0];
    }

    @Test
    void afterThePromptSplashLogoThenLogoThenOpeningAnimation() throws Exception {
        start();
        LogoScreen logo = (LogoScreen) GameCanvas.currentScreen;
        canvas.pointerPressed(10, 310); // bottom-left corner: "是"
        assertTrue(GameState.soundEnabled);
        assertEquals(0, logo.stage);
        int splogo = rgb(Draw.loadImage("/logo/splogo.png"), 0, 0);
        int logoColour = rgb(Draw.loadImage("/logo/logo.png"), 0, 0);
        // The two images' corner colours must differ, or the centre-pixel checks below could not
        // tell which logo is painted.
        assertNotEquals(splogo, logoColour, "placeholders must differ to tell them apart");

        frames(29);
        assertEquals(splogo, rgb(paint(), 120, 160));
        frames(1);
        assertEquals(logoColour, rgb(paint(), 120, 160));
        frames(30);
        // At frame 61 the canvas shows its default screen until the next screen loads, keeping the
        // logo as the previous screen.
        assertSame(logo, GameCanvas.currentScreen, "logo stays for 60 frames");
        frames(1);
        assertSame(canvas.defaultScreen, GameCanvas.currentScreen);
        assertSame(logo, GameCanvas.previousScreen);
        assertTrue(GameCanvas.nextScreen instanceof intro.IntroAnimationScene, "full edition: code 7");
        assertEquals(1, GameState.seedValue, "the loading view shows the first-play hint");
    }

    @Test
    void plainEditionGoesStraightToTheTitleMenu() throws Exception {
        start();
        // With the tag off, the same 61 frames give screen code 3 instead of 7.
        GameState.hasUnderscoreTag = false; // what /scnb.png with another tag character sets
        canvas.pointerPressed(235, 310); // bottom-right corner: "否"
        assertFalse(GameState.soundEnabled);
        frames(61);
        assertTrue(GameCanvas.nextScreen instanceof menu.MenuScreen, "code 3");
    }
}
