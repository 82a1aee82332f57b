/*
 * Checks that hiding the canvas pauses the music and shows a resume prompt, and that the first key
 * or touch afterwards only resumes. Music state is read from the sound player's private Player.
 * The prompt is detected from the pixels of the canvas's own drawing.
 */
package abcd;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class PauseResumeTest extends GameTestBase {

    private static int musicState() throws Exception {
        Field f = tools.SoundPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((Player) f.get(GameState.soundManager)).getState();
    }

    /** what the canvas shows: true for the light "按任意键继续" on black (else the offscreen frame, blank here) */
    private boolean promptShown() {
        Image img = Image.createImage(240, 320);
        // A frameTicks value of 1 keeps the prompt in its visible blink phase.
        GameCanvas.frameTicks = 1; // not a blink-off tick
        canvas.drawContent(img.getGraphics());
        int[] px = new int[240 * tools.Draw.fontHeight];
        img.getRGB(px, 0, 240, 0, 160, 240, tools.Draw.fontHeight);
        boolean text = false;
        for (int i = 0; i < px.length; i++) {
            // A pixel counts as text when the top bit of every colour channel is set, meaning each
            // channel is at least 0x80. The strip's first pixel must also be black, for the
            // background.
            text |= (px[i] & 0x808080) == 0x808080;
        }
        return text && (px[0] & 0xFFFFFF) == 0;
    }

    private ui.Screen menu(int promptKey) throws Exception {
        start();
        // This key answers the logo's sound prompt: -6 turns sound on, -7 turns it off.
        key(promptKey);
        ui.Screen menu = switchTo(3);
        frames(12);
        return menu;
    }

    @Test
    void hideSuspendsAndStopsMusicAnyKeyOrTouchResumesAndRestartsIt() throws Exception {
        ui.Screen menu = menu(-6);
        assertEquals(Player.STARTED, musicState());
        assertFalse(promptShown());

        canvas.hideNotify();
        assertEquals(Player.PREFETCHED, musicState());
        assertTrue(promptShown());
        key(-5); // would start a new game if it reached the menu
        assertSame(menu, GameCanvas.currentScreen, "the key only resumes");
        assertEquals(Player.STARTED, musicState());
        assertFalse(promptShown());

        canvas.hideNotify();
        // A touch resumes just as a key does.
        canvas.pointerPressed(5, 315); // the left soft key corner
        assertSame(menu, GameCanvas.currentScreen);
        assertEquals(Player.STARTED, musicState());
        key(-5);
        // Only after resuming does -5 reach the menu, which then asks for the intro screen.
        assertTrue(GameCanvas.nextScreen instanceof game.IntroScreen, "keys reach the screen again");
    }

    @Test
    void withSoundOffResumeStartsNoMusic() throws Exception {
        menu(-7);
        assertEquals(Player.PREFETCHED, musicState());
        canvas.hideNotify();
        key(-5);
        // Resuming restarts the music only when sound was enabled.
        assertEquals(Player.PREFETCHED, musicState());
        assertFalse(promptShown());
    }
}
