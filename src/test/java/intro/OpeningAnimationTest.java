/*
 * Runs the opening animation from the sound prompt. It checks that the animation plays through
 * three scenes with captions and music before handing over to the title menu, and that a key or a
 * touch skips it. The prompt key sets the sound: after -6 the music player is started, after -7 it
 * is only prefetched. captionShown samples one text band of each painted frame to tell whether a
 * caption is drawn.
 */
package intro;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import abcd.GameCanvas;
import abcd.GameState;
import abcd.GameTestBase;
import tools.Draw;

class OpeningAnimationTest extends GameTestBase {

    private IntroAnimationScene intro(int promptKey) throws Exception {
        start();
        key(promptKey);
        // 61 frames carry the logo screen to its switch, and finishLoading runs the loading view
        // into the scene.
        frames(61);
        return (IntroAnimationScene) finishLoading();
    }

    private static int musicState() throws Exception {
        // Reads SoundPlayer's private player field to get the state of the Player it wraps.
        Field f = tools.SoundPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((Player) f.get(GameState.soundManager)).getState();
    }

    private static boolean captionShown(Image img, int y) {
        // A pixel counts as caption text when its red, green and blue each have the top bit set
        // (mask 0x808080): 0xFFC0A0 passes, 0x7FFFFF fails.
        int[] px = new int[240 * Draw.fontHeight];
        img.getRGB(px, 0, 240, 0, y, 240, Draw.fontHeight);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0x808080) == 0x808080) {
                return true;
            }
        }
        return false;
    }

    @Test
    void playsItsScenesWithCaptionsAndMusicThenGoesToTheTitleMenu() throws Exception {
        IntroAnimationScene scene = intro(-6);
        assertEquals(Player.STARTED, musicState(), "1.mid plays with sound on");
        assertEquals(100, scene.curtainHeight, "a 120-high window in the middle");
        // With a curtain height of 100, the caption band starts one line below 320 - 100 = 220.
        int captionY = 320 - scene.curtainHeight + Draw.lineHeight;
        int frames = 0;
        int captionFrames = 0;
        // The 1000-frame cap ends the loop even if the scene never hands over.
        while (GameCanvas.currentScreen == scene && frames < 1000) {
            if (captionShown(paint(), captionY)) {
                captionFrames++;
            }
            frames(1);
            frames++;
        }
        assertTrue(frames > 200 && frames < 260, "three scenes, ended after " + frames + " frames");
        assertTrue(captionFrames > 100, "captions of scenes 1 and 3: " + captionFrames);
        assertTrue(GameCanvas.nextScreen instanceof menu.MenuScreen);
        // seedValue 1 makes the loading view show the first-play hint; a skip leaves 0.
        assertEquals(1, GameState.seedValue);
        assertTrue(finishLoading() instanceof menu.MenuScreen);
        // The frames field is null afterwards: the loading view released the scene's images.
        assertNull(scene.frames, "released by the loading view");
    }

    @Test
    void anyKeyOrTouchSkipsToTheTitleMenu() throws Exception {
        intro(-7);
        assertEquals(Player.PREFETCHED, musicState(), "made but silent with sound off");
        frames(20);
        key(52);
        assertSame(canvas.defaultScreen, GameCanvas.currentScreen);
        assertTrue(GameCanvas.nextScreen instanceof menu.MenuScreen);
        assertEquals(0, GameState.seedValue, "a skip shows a tip, not the hint");

        intro(-7);
        canvas.pointerPressed(120, 160);
        assertTrue(GameCanvas.nextScreen instanceof menu.MenuScreen);
        assertTrue(finishLoading() instanceof menu.MenuScreen);
    }
}
