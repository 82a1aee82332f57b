/*
 * Plays a three-part cut-scene inside a 120-pixel-high band between black bars, with white wipes
 * in and out, two lines of dialogue per part, and background music. load must be called
 * repeatedly: each call does one step for the current mode, and it returns true once mode reaches
 * 7. The last step before that, resetLayout, puts the scene into phase 10. update then advances
 * phase through 10, 20 and 30 using timer, wipeStep and sceneX, and paint reads the same fields.
 * At the end of phase 30, or on any key or tap, it switches the owner to screen 3.
 */
package intro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import abcd.GameState;
import tools.Draw;
import tools.Screen;
import tools.SoundPlayer;
import tools.SpriteDraw;

public final class IntroAnimationScene extends ui.Screen {
    /**
     * Index 3 is drawn behind every phase at the top of the band. Index 1 slides in during phase
     * 10, index 2 is stacked during phase 20, and index 0 slides in during phase 30.
     */
    public Image[] frames = null;
    public Image whiteFrame = null;
    public Image blackFrame = null;

    /**
     * Height of each black bar at the top and bottom, so the picture band between them is always
     * 120 pixels high.
     */
    public int curtainHeight = 0;
    /**
     * Value passed to the wipe strips. update keeps it between 0 and 9: each phase counts it down
     * to 0 to wipe in and up to 9 to wipe out.
     */
    private int wipeStep = 9;
    private int phase = 0;
    private int sceneX = Screen.width;
    private int dialogueY = 0;
    private String[] dialogueLines = new String[]{"柯纳...柯纳，", "天神在叫你...柯纳。", "我在这儿，力夜儿！", "知道了，我这就来。"};

    public int timer = 0;

    public IntroAnimationScene(GameCanvas canvas) {
        this.owner = canvas;
    }

    public final boolean load() {
        switch (this.mode) {
            case 1:
                this.whiteFrame = Draw.loadImage("/intro/white.png");
                break;
            case 2:
                this.blackFrame = Draw.loadImage("/intro/black.png");
                break;
            case 3:
            default:
                break;
            case 4:
                // The game music is only restarted when hasDashTag is unset. Any existing player
                // is stopped and closed before it is replaced, so only one player is held at a
                // time.
                if (!GameState.hasDashTag) {
                    if (GameState.soundManager != null) {
                        GameState.soundManager.stop();
                        GameState.soundManager.close();
                        GameState.soundManager = null;
                    }

                    GameState.soundManager = new SoundPlayer("/sound/1.mid", 0, -1);
                    if (GameState.soundEnabled) {
                        GameState.soundManager.play();
                    }
                }
                break;
            case 5:
                this.resetLayout();
                break;
            case 6:
                this.loadFrames();
                break;
            case 7:
                return true;
        }

        this.mode++;
        return false;
    }

    private void resetLayout() {
        // Example: on a 320-pixel screen the bars are 100 pixels each, and the band runs from
        // y=100 to y=220.
        this.curtainHeight = (Screen.height - 120) / 2;
        this.sceneX = Screen.width;
        // Places the dialogue inside the bottom bar, one line height below its top edge. With the
        // example above this is 220 plus lineHeight.
        this.dialogueY = Screen.height - this.curtainHeight + Draw.lineHeight;

        this.timer = 0;
        this.wipeStep = 9;
        // Entering phase 10 here is what starts the animation, because update and paint do nothing
        // in phase 0.
        this.phase = 10;
    }

    private void loadFrames() {
        this.frames = new Image[4];

        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = Draw.loadImage("/intro/intro" + i + ".png");
        }

    }

    public final void paint(Graphics g) {
        g.setFont(Draw.font);
        fillScreen(g, 0);
        switch (this.phase) {
            case 0:
            default:
                break;
            case 10:
                // Anchor 20 is TOP|LEFT. Anchor 24 is TOP|RIGHT, so the right edge of this frame
                // sits at sceneX, and as update lowers sceneX the frame slides left.
                g.drawImage(this.frames[3], 0, this.curtainHeight, 20);
                g.drawImage(this.frames[1], this.sceneX, this.curtainHeight, 24);
                // The white wipe is drawn only while wiping in (the first 10 ticks) and wiping out
                // (after tick 90). Between those, wipeStep is not drawn.
                if (this.timer < 10 || this.timer > 90) {
                    drawWipe(g, -1);
                }

                drawCurtains(g);
                g.setColor(-1);
                // Each line shows for about 40 ticks, and nothing is drawn on ticks 10, 50 and 90
                // themselves because the bounds are strict.
                if (this.timer > 10 && this.timer < 50) {
                    g.drawString(this.dialogueLines[0], Screen.centerX, this.dialogueY, 17);
                } else if (this.timer > 50 && this.timer < 90) {
                    g.drawString(this.dialogueLines[1], Screen.centerX, this.dialogueY, 17);
                }
                break;
            case 20:
                g.drawImage(this.frames[3], 0, this.curtainHeight, 20);
                g.drawImage(this.frames[2], 0, this.curtainHeight, 20);
                // From tick 13 a second copy appears 120 pixels higher, and from tick 18 the copy
                // moves to 240 pixels higher. The curtains drawn afterwards hide whatever falls
                // outside the band.
                if (this.timer >= 10) {
                    if (this.timer >= 13 && this.timer < 18) {
                        g.drawImage(this.frames[2], 0, this.curtainHeight - 120, 20);
                    } else if (this.timer >= 18) {
                        g.drawImage(this.frames[2], 0, this.curtainHeight - 240, 20);
                        drawWipe(g, -1);
                    }
                } else {
                    drawWipe(g, -1);
                }

                drawCurtains(g);
                break;
            case 30:
                g.drawImage(this.frames[3], 0, this.curtainHeight, 20);
                g.drawImage(this.frames[0], this.sceneX, this.curtainHeight, 20);
                if (this.timer < 10) {
                    drawWipe(g, -1);
                }

                drawCurtains(g);
                g.setColor(-1);
                if (this.timer > 10 && this.timer < 50) {
                    g.drawString(this.dialogueLines[2], Screen.centerX, this.dialogueY, 17);
                } else if (this.timer > 50 && this.timer < 90) {
                    g.drawString(this.dialogueLines[3], Screen.centerX, this.dialogueY, 17);
                }

                // Once sceneX passes 80, the black wipe is drawn so the scene can fade out.
                if (this.sceneX > 80) {
                    drawWipe(g, 0);
                }
        }

    }

    private final void drawCurtains(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, this.curtainHeight);
        g.fillRect(0, Screen.height - this.curtainHeight, Screen.width, this.curtainHeight);
    }

    private void drawWipe(Graphics g, int type) {
        // Draws ten 32-pixel strips from y=0, all using the same wipeStep. The image is picked per
        // strip: type 0 uses the black image and anything else uses the white one.
        for (int i = 0; i < 10; i++) {
            Image image;
            if (type == 0) {
                image = this.blackFrame;
            } else {
                image = this.whiteFrame;
            }

            SpriteDraw.drawSpriteColumn(g, image, this.wipeStep, 240, 32, 0, i * 32);
        }

        // After the strips, the clip is reset to a fixed 240×320 area.
        g.setClip(0, 0, 240, 320);
    }

    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, Screen.width, Screen.height);
    }

    public final void update() {
        switch (this.phase) {
            case 10: // 阶段0
                // Starting from 9, this reaches 0 by about tick 9 and is clamped there, which
                // completes the wipe-in.
                if (this.timer < 10) {
                    if (--this.wipeStep <= 0) {
                        this.wipeStep = 0; // 设置为最小值
                    }
                }

                // After tick 90 the wipe closes one step per tick. When it reaches 9, the timer
                // and wipe restart for phase 20.
                if (this.timer > 90 && ++this.wipeStep >= 9) {
                    this.timer = 0;
                    this.phase = 20;
                    this.wipeStep = 9;
                }

                this.sceneX--;
                break;
            case 20: // 阶段1
                if (this.timer < 10) {
                    if (--this.wipeStep <= 0) {
                        this.wipeStep = 0;
                        // Resetting sceneX to 0 here gives phase 30 a left-edge start for its
                        // frame, which paint anchors TOP|LEFT.
                        this.sceneX = 0;
                    }
                } else {
                    // Frames are stacked during ticks 10 to 18, and the wipe-out runs only after
                    // tick 18.
                    if (this.timer > 18) {
                        if (++this.wipeStep >= 9) {
                            this.wipeStep = 9;
                            this.timer = 0;
                            this.phase = 30;
                        }
                    }
                }
                break;
            case 30: // 阶段2
                if (this.timer < 10) {
                    if (--this.wipeStep <= 0) {
                        this.wipeStep = 0;
                    }
                }

                // Because of short-circuit evaluation, wipeStep only climbs once sceneX passes 80,
                // about 80 ticks into the phase. Nine more ticks after that, the scene hands over
                // to screen 3.
                if (++this.sceneX > 80 && ++this.wipeStep >= 9) {
                    this.wipeStep = 9;
                    GameState.seedValue = 1;
                    this.owner.switchScreen(3);
                }
        }

        // The counter wraps at 100000 instead of growing without limit.
        if (++this.timer > 100000) {
            this.timer = 0;
        }
    }

    /**
     * Any key skips the rest of the animation and goes straight to screen 3.
     */
    public final void onKeyPressed(int keyCode) {
        this.owner.switchScreen(3);
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onPointer(int x, int y) {
        this.owner.switchScreen(3);
    }

    /**
     * Drops the references to every image and asks the VM to collect garbage, so the frames can be
     * freed once the scene is left.
     */
    public final void reset() {
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; i++) {
                if (this.frames[i] != null) {
                    this.frames[i] = null;
                }
            }

            this.frames = null;
        }

        this.whiteFrame = null;
        this.blackFrame = null;
        System.gc();
    }
}
