/*
 * Shows an optional sound prompt and then two logo images in turn, before handing over to the next
 * screen. The constructor decides whether the prompt is asked, based on hasDashTag. While it is
 * asked, a key or a corner tap sets soundEnabled, restarts the timer and moves stage to 0. In
 * stage 0, paint picks the logo from the timer, and update switches the owner to screen 7 or
 * screen 3 once 60 ticks have passed.
 */
package logo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import abcd.GameState;
import tools.Draw;
import tools.KeyState;
import tools.Screen;

public final class LogoScreen extends ui.Screen {
    private int timer = 0;
    private Image[] frames = null;
    /**
     * -100 means waiting for the sound choice, and 0 means showing the logos.
     */
    public int stage = 0;

    public LogoScreen(GameCanvas canvas) {
        this.owner = canvas;
        if (GameState.hasDashTag) {
            this.stage = 0;
        } else {
            this.stage = -100;
        }

    }

    /**
     * With mode 0 both images are loaded and loading finishes in one call. Any other mode only
     * increments mode and reports that loading is not yet done.
     */
    public final boolean load() {
        switch (this.mode) {
            case 0:
                this.frames = new Image[2];
                this.frames[0] = Draw.loadImage("/logo/splogo.png");
                this.frames[1] = Draw.loadImage("/logo/logo.png");
                return true;
            default:
                this.mode++;
                return false;
        }
    }

    public final void paint(Graphics graphics) {
        switch (this.stage) {
            case -100:
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                graphics.setColor(-1);
                // The two answers are drawn in the bottom-left corner (anchor 36, BOTTOM|LEFT) and
                // the bottom-right corner (anchor 40, BOTTOM|RIGHT). These are the same corners
                // that onPointer tests.
                graphics.drawString("是否开启声音", Screen.centerX, Screen.centerY, 17);
                graphics.drawString("是", 0, Screen.height, 36);
                graphics.drawString("否", Screen.width, Screen.height, 40);
                break;
            case 0:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                graphics.setColor(0);
                // The first logo shows for ticks 0 to 29 and the second for ticks 30 to 59. After
                // that, only the white background is drawn until the screen switches.
                if (this.timer < 30) {
                    graphics.drawImage(this.frames[0], Screen.centerX, Screen.centerY, 3);
                } else if (this.timer < 60) {
                    graphics.drawImage(this.frames[1], Screen.centerX, Screen.centerY, 3);
                }
        }

    }

    public final void update() {
        switch (this.stage) {
            case 0:
                // hasUnderscoreTag chooses screen 7 rather than screen 3. Both paths set seedValue
                // to 1 before switching.
                if (this.timer >= 60) {
                    if (GameState.hasUnderscoreTag) {
                        GameState.seedValue = 1;
                        this.owner.switchScreen(7);
                    } else {
                        GameState.seedValue = 1;
                        this.owner.switchScreen(3);
                    }
                }
        }

        // timer also counts during the prompt, which is why choosing an answer resets it to 0 so
        // the logos start fresh.
        if (++this.timer > 100000) {
            this.timer = 0;
        }

    }

    public final void onKeyPressed(int keyCode) {
        keyCode = KeyState.normalizeKey(keyCode);
        if (this.stage == -100) {
            boolean enabled;
            switch (keyCode) {
                // After normalizeKey, -7 turns sound off and -6 turns it on. Any other key is
                // ignored and leaves the prompt showing. Once stage is 0, key presses have no
                // effect.
                case -7:
                    enabled = false;
                    break;
                case -6:
                    enabled = true;
                    break;
                default:
                    return;
            }

            GameState.soundEnabled = enabled;
            this.timer = 0;
            this.stage = 0;
        }

    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void reset() {
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; i++) {
                if (this.frames[i] != null) {
                    this.frames[i] = null;
                }
            }

            this.frames = null;
        }

        // The image slots are cleared before this call so the collector can reclaim the logo
        // images.
        System.gc();
    }

    public final void onPointer(int x, int y) {
        // A tap in the bottom-left 44×25 corner answers with -6 (sound on), and a tap in the
        // bottom-right corner answers with -7 (sound off). Taps elsewhere are ignored.
        if (Draw.inRect(x, y, 0, Screen.height - 25, 44, Screen.height)) {
            this.onKeyPressed(-6);
        } else if (Draw.inRect(x, y, Screen.width - 44, Screen.height - 25, Screen.width, Screen.height)) {
            this.onKeyPressed(-7);
        }

    }
}
