/*
 * Draws and animates the in-game HUD: a bottom panel with level digits, animated rage markers and
 * health, mana and experience bars, plus a right-hand stats panel, a target bar, a gold popup, a
 * scrolling message line and centred hint boxes. The constructor loads four images and then picks
 * screen-size layout values from them. After that, the owner drives per-tick work through update,
 * updateTimer, updateParticles and updateSparks, and rendering through paint and the draw methods.
 * Several draw paths also advance timers or decay values. State is shared through public flags and
 * counters that callers set, and through static GameState fields that the bars read and shrink.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPanel {
    /**
     * Rows of {x, y} for the rage markers, taken in initLayout from layoutData, which supplies
     * spawnPoints for widths 176 and 208 and exitPoints for 240; other widths leave it null.
     */
    private int[][] positions = null;
    /**
     * Sixteen frame indices for the rage marker animation, indexed by the global frame counter
     * modulo the array length.
     */
    private int[] animFrames = {0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 1, 1, 0, 0, 2, 2};
    /**
     * Added to every marker position; initLayout sets both offsets from the screen height, or the
     * width when the height is neither small nor 220.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    public game.GameScreen gameContext = null;
    public Image[] images = null;
    /**
     * Full bar lengths in pixels are these counts times 8; they feed calcHealthWidth and
     * calcManaWidth, not the background cell loops.
     */
    public int healthBarCells = 9;
    public int manaBarCells = 8;
    public boolean showRightPanel = true;
    public boolean hasDebuff = false;
    public boolean hasBuff = false;
    /**
     * spawnParticle adds particles only while this is true; it is cleared when the last particle
     * slot is filled.
     */
    public boolean canSpawn = false;
    public boolean hasEffect = false;
    /**
     * Counts the frames on which drawEffectIcon could blink its icon; the icon shows only for the
     * first three increments.
     */
    public int blinkCount = 0;
    /**
     * Counts updateSparks calls; after it passes 30, the sparks and the level-up flag are cleared.
     */
    public int resetTimer = 0;
    public Element[] particles = null;
    public Element[] sparks = null;
    public boolean showMessage = false;
    public String message = "<新任务>，请查看<系统菜单>里的<任务日志>";
    /**
     * Starts at the right screen edge and moves left 3 pixels on each update while showMessage is
     * set.
     */
    public int messageX = tools.Screen.width;
    /**
     * The width is measured once from the initial message; scrolling ends when messageX passes
     * minus this width.
     */
    private int messageWidth = tools.Draw.stringWidth(message);
    public boolean showStatusText = false;
    /**
     * Index into tools.GameScreen.hintMessages chosen by setStatus; statusTimer counts updates
     * while the hint is shown.
     */
    private int statusIndex = 0;
    private int statusTimer = 0;
    public boolean stopped = false;
    public int topY = 0;
    private int iconX = 0;
    private int iconYOffset = 0;
    /**
     * The defaults equal the 240-wide layout, so they stay in force when the width matches none of
     * initLayout's cases.
     */
    private int barX = 121;
    private int barY = 30;
    /**
     * While popupTimer is above zero and popupGold is positive, paint shows the gold popup and
     * advances this timer.
     */
    public int popupTimer = 0;
    public int popupGold = 0;
    /**
     * 0 shows no panel, 1 shows the target health bar and 2 shows a blinking empty frame;
     * modeTimer counts toward the automatic return to 0.
     */
    public int panelMode = 0;
    public int modeTimer = 0;
    /**
     * Measured on text with a three-digit amount, so the black popup box has a fixed width
     * whatever the amount.
     */
    private final int popupWidth = tools.Draw.stringWidth("获得金钱x000");
    public int panelRowY = 10;
    /**
     * Created on demand in initLayout and used only to supply the marker position table.
     */
    public tools.GameScreen layoutData = null;

    /**
     * loadImages must run before initLayout, because initLayout reads the height of images[0] to
     * place the panel.
     */
    public HudPanel(abcd.GameCanvas canvas, game.GameScreen gameContext) {
        this.gameContext = gameContext;
        this.loadImages();
        this.initLayout();
    }

    /**
     * The status bars are drawn in every flow state; everything else is drawn only while
     * GameFlow.state is 0.
     */
    public final void paint(Graphics g) {
        this.drawStatusBars(g);
        if (game.GameFlow.state == 0) {
            if (this.showRightPanel) {
                this.drawButtons(g);
            }

            int progress;
            // The fill is scaleWidth(40, hp, max) pixels, matching the 40-pixel track in
            // drawProgressFrame. For example, hp 30 of 60 gives 20 pixels, drawn as a 1-pixel line
            // over a 2-pixel line.
            if (this.panelMode == 1) {
                this.drawProgressFrame(g);
                if (GameState.targetHp > 0 && GameState.targetMaxHp > 0) {
                    progress = scaleWidth(40, GameState.targetHp, GameState.targetMaxHp);
                    g.setColor(16722432);
                    g.fillRect(36, this.panelRowY + 4, progress, 1);
                    g.setColor(13050112);
                    g.fillRect(36, this.panelRowY + 5, progress, 2);
                }
            } else if (this.panelMode == 2) {
                // On maps other than 10, 12, 15 and 21, the frame is skipped on ticks divisible by
                // 3 so it blinks, and only the drawn ticks count. After more than 5 of those, the
                // mode resets, though the frame is still drawn that tick. On the listed maps the
                // mode resets at once.
                if (!(abcd.GameState.mapId == 10 || abcd.GameState.mapId == 12 || abcd.GameState.mapId == 15 || abcd.GameState.mapId == 21)) {
                    if (!(this.gameContext.subScreen.tick % 3 == 0)) {
                        this.modeTimer++;
                        if (this.modeTimer > 5) {
                            this.resetMode();
                        }

                        this.drawProgressFrame(g);
                    }
                } else {
                    this.resetMode();
                }
            }

            // The popup is hidden on ticks divisible by 5, and the timer advances only on the
            // ticks it is shown. It therefore stays up for about ten visible ticks before
            // resetPopup clears it.
            if (this.popupTimer > 0 && this.popupGold > 0 && !(this.gameContext.subScreen.tick % 5 == 0)) {
                // Right-aligned to the screen edge, one text line above the top of the status
                // panel.
                int popupX = tools.Screen.width - this.popupWidth;
                int popupY = this.topY - tools.Draw.lineHeight;
                g.setColor(0);
                g.fillRect(popupX, popupY, this.popupWidth, tools.Draw.lineHeight);
                g.setColor(16777215);
                g.drawString(new StringBuffer().append("获得金钱x").append(this.popupGold).toString(), popupX, popupY, 20);
                ++this.popupTimer;
                if (this.popupTimer > 10) {
                    this.resetPopup();
                }
            }

            // Only one top message shows at a time, in this order: the scrolling message, then the
            // hint box, then the confusion label. Hints 1 and 5 pass 1 as the last drawTextBox
            // argument and the others pass 0.
            if (this.showMessage) {
                g.setColor(0);
                g.fillRect(0, 0, tools.Screen.width, tools.Draw.fontHeight);
                tools.Draw.drawText(g, this.message, this.messageX, 2);
            } else if (this.showStatusText) {
                g.setFont(tools.Draw.font);
                if (this.statusIndex == 1 || this.statusIndex == 5) {
                    tools.Draw.drawTextBox(g, tools.GameScreen.hintMessages[this.statusIndex], tools.Screen.centerX, tools.Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 1);
                } else {
                    tools.Draw.drawTextBox(g, tools.GameScreen.hintMessages[this.statusIndex], tools.Screen.centerX, tools.Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 0);
                }
            } else if (this.gameContext.subScreen.controlsMirrored && !(this.gameContext.subScreen.tick % 10 == 0)) {
                g.setColor(16711680);
                g.setFont(tools.Draw.font);
                g.drawString("混乱状态", tools.Screen.centerX, 30, 17);
            }

            // On 240-wide screens, the sub-screen's background image covers the bottom 33 pixels,
            // over the HUD drawn before it.
            if (tools.Screen.width == 240 && this.gameContext.subScreen.bgImage != null) {
                g.drawImage(this.gameContext.subScreen.bgImage, 0, tools.Screen.height - 33, 0);
            }
        }

    }

    /**
     * An icon sprite at x 5 is followed by three nested rectangles and a filled 40x3 track at x
     * 36, which is where paint draws the target fill.
     */
    private final void drawProgressFrame(Graphics g) {
        tools.SpriteDraw.drawSpriteFrame(g, this.images[1], 0, 1, 26, 13, 5, this.panelRowY);
        g.setColor(0);
        g.drawRect(33, this.panelRowY + 1, 45, 8);
        g.setColor(16764315);
        g.drawRect(34, this.panelRowY + 2, 43, 6);
        g.setColor(0);
        g.drawRect(35, this.panelRowY + 3, 41, 4);
        g.setColor(333333);
        g.fillRect(36, this.panelRowY + 4, 40, 3);
    }

    /**
     * The 1000000 factors cancel, so the result is value*scale/max truncated: scale 80, value 150
     * and max 200 give 60. max must be non-zero.
     */
    private static int scaleWidth(int scale, int value, int max) {
        return (int)((long)(value * scale) * 1000000L / ((long)max * 1000000L));
    }

    /**
     * The hint box hides on the sixteenth update after statusTimer last left zero; statusTimer
     * returns to zero only when the hint hides.
     */
    public final void update() {
        if (this.showStatusText && ++this.statusTimer > 15) {
            this.statusTimer = 0;
            this.showStatusText = false;
        }

        // The counter wraps to 3 rather than 0 at 100000, so it never overflows and never drops
        // below 3.
        ++this.gameContext.subScreen.actionCooldown;
        if (this.gameContext.subScreen.actionCooldown >= 100000) {
            this.gameContext.subScreen.actionCooldown = 3;
        }

        // Mana ticking happens only once gameContext.startTime has been set to a positive value.
        if (this.gameContext.startTime > 0L) {
            this.gameContext.tickMana();
        }

        // While any effect flag is set, each update tries to add one particle at a random
        // horizontal offset from the hero, then advances all particles.
        if (this.hasDebuff || this.hasBuff || this.hasEffect) {
            this.spawnParticle(this.gameContext.subScreen.hero.x + tools.Draw.randomInt(1, 32), this.gameContext.subScreen.hero.y);
            this.updateParticles();
        }

        // The message leaves once its right end passes the left edge. For example, width 240 and a
        // 300-pixel message take 180 updates, after which it is hidden and moved back to the right
        // edge.
        if (this.showMessage) {
            this.messageX -= 3;
            if (this.messageX <= -this.messageWidth) {
                this.messageX = tools.Screen.width;
                this.showMessage = false;
            }
        }

        // Mode 1 times out only when modeTimer is already at least 10 and the map is not 10, 12,
        // 15 or 21. The increment then runs only because of short-circuit evaluation, so the reset
        // comes 31 updates after 10.
        if (this.panelMode == 1 && this.modeTimer >= 10 && !(abcd.GameState.mapId == 10 || abcd.GameState.mapId == 12 || abcd.GameState.mapId == 15 || abcd.GameState.mapId == 21) && ++this.modeTimer > 40) {
            this.resetMode();
        }

    }

    /**
     * Runs only when verifyHash1 returns false. After it, gameContext and images are null, so
     * paint and update must not be called again.
     */
    public final void release() {
        if (!tools.GameScreen.verifyHash1()) {
            if (this.images != null) {
                int i = 0;

                for(int j = this.images.length; i < j; ++i) {
                    this.images[i] = null;
                }

                this.images = null;
            }

            if (this.layoutData != null) {
                this.layoutData = null;
            }

            this.gameContext = null;
            // Each slot is nulled, and System.gc is requested, before the array reference itself
            // is dropped.
            this.clearParticles();
            this.particles = null;
            this.clearSparks();
            this.sparks = null;
        }
    }

    /**
     * Debuff takes precedence over buff, and each draws its particles in its own colour. The 24x24
     * icon from menuScreen.images[13] appears 6 pixels right of and 24 pixels above the given
     * point, on frames divisible by 3, until blinkCount passes 3.
     */
    public final void drawEffectIcon(Graphics g, int x, int y, int frame) {
        if (this.hasDebuff) {
            this.drawParticles(g, 10026899);
            if (frame % 3 == 0 && ++this.blinkCount <= 3) {
                tools.SpriteDraw.drawSpriteFrame(g, this.gameContext.menuScreen.images[13], 1, 1, 24, 24, x + 6, y - 24);
            }
        } else if (this.hasBuff) {
            this.drawParticles(g, 16563406);
            if (frame % 3 == 0 && ++this.blinkCount <= 3) {
                tools.SpriteDraw.drawSpriteFrame(g, this.gameContext.menuScreen.images[13], 1, 1, 24, 24, x + 6, y - 24);
            }
        }

    }

    /**
     * The general effect flickers by drawing the buff colour on every fourth frame and the debuff
     * colour otherwise.
     */
    public final void drawOverlay(Graphics g, int frame) {
        if (this.hasEffect) {
            this.drawParticles(g, frame % 4 == 0 ? 16563406 : 10026899);
        }

    }

    /**
     * The panel starts 76 pixels from the right edge, at y 15, or 8 on screens under 300 pixels
     * tall. It is built from one 26x13 header, a 2x2 grid of 13x13 tiles and one 26x13 footer.
     */
    private void drawButtons(Graphics g) {
        int x = tools.Screen.width - 76;
        int y = 15;
        if (tools.Screen.height < 300) {
            y = 8;
        }

        tools.SpriteDraw.drawSpriteFrame(g, this.images[1], 3, 1, 26, 13, x, y);
        tools.SpriteDraw.drawSpriteRow(g, this.images[1], 7, 13, 13, x, y + 13);
        tools.SpriteDraw.drawSpriteRow(g, this.images[1], 8, 13, 13, x + 13, y + 13);
        tools.SpriteDraw.drawSpriteRow(g, this.images[1], 9, 13, 13, x, y + 26);
        tools.SpriteDraw.drawSpriteRow(g, this.images[1], 10, 13, 13, x + 13, y + 26);
        tools.SpriteDraw.drawSpriteFrame(g, this.images[1], 4, 1, 26, 13, x, y + 39);
        // Numbers are anchored at 4 pixels from the right edge. Each "current/max" row puts the
        // current value 30 pixels left and the separator image 18 pixels left with anchor 40
        // (BOTTOM|RIGHT). The rows are health, mana, experience and gold, 13 pixels apart.
        x = tools.Screen.width - 4;
        y += 10;
        tools.Draw.drawNumber(g, this.images[2], 6, 7, x - 30, y, GameState.currentHealth);
        g.drawImage(this.images[3], x - 18, y, 40);
        tools.Draw.drawNumber(g, this.images[2], 6, 7, x, y, GameState.maxHealth);
        tools.Draw.drawNumber(g, this.images[2], 6, 7, x - 30, y + 13, GameState.currentMana);
        g.drawImage(this.images[3], x - 18, y + 13, 40);
        tools.Draw.drawNumber(g, this.images[2], 6, 7, x, y + 13, GameState.maxMana);
        tools.Draw.drawNumber(g, this.images[2], 6, 7, x, y + 26, GameState.experience);
        tools.Draw.drawNumber(g, this.images[2], 6, 7, x, y + 39, GameState.gold);
    }

    /**
     * The base image is drawn at topY with TOP|LEFT, and the level number uses 11x15 digits from
     * menuScreen.images[16].
     */
    private void drawStatusBars(Graphics g) {
        g.drawImage(this.images[0], 0, this.topY, 20);
        tools.Draw.drawNumber(g, this.gameContext.menuScreen.images[16], 11, 15, this.iconX, this.topY + this.iconYOffset, GameState.level, 1);

        for(int i = 0; i < this.gameContext.rageCount; ++i) {
            // Frame picks an entry from animFrames, a 16-step cycle of frames 0, 1 and 2, so each
            // marker holds a frame for two ticks. positions must hold at least rageCount rows.
            tools.SpriteDraw.drawSpriteRow(g, this.gameContext.menuScreen.images[11], this.animFrames[game.GameScreen.frame % this.animFrames.length], 5, 5, this.positions[i][0] + this.offsetX, this.positions[i][1] + this.offsetY);
        }

        // The mana row sits 14 pixels below the health row; the experience row sits 28 below and
        // 36 pixels further left.
        int manaBarX = this.barX;
        int manaBarY = this.topY + this.barY + 14;
        int expBarX = this.barX - 36;
        int expBarY = this.topY + this.barY + 28;

        int i;
        // Background cells use fixed counts of 9, 8 and 10, each from a different column of
        // menuScreen.images[9].
        for(i = 0; i < 9; ++i) {
            tools.SpriteDraw.drawSpriteColumn(g, this.gameContext.menuScreen.images[9], 0, 8, 8, this.barX + i * 8, this.topY + this.barY);
        }

        for(i = 0; i < 8; ++i) {
            tools.SpriteDraw.drawSpriteColumn(g, this.gameContext.menuScreen.images[9], 1, 8, 8, manaBarX + i * 8, manaBarY);
        }

        for(i = 0; i < 10; ++i) {
            tools.SpriteDraw.drawSpriteColumn(g, this.gameContext.menuScreen.images[9], 2, 8, 8, expBarX + i * 8, expBarY);
        }

        // In flow state 5, the health and mana fills are skipped and only the backgrounds and
        // experience are drawn.
        if (!(game.GameFlow.state == 5)) {
            // The width is split into full 8-pixel cells plus a remainder. Health 50 of 100 gives
            // 36 pixels: 4 full cells and a 4-pixel partial cell. At full health, exactly
            // healthCells cells are drawn with no partial cell.
            int healthWidth = this.calcHealthWidth(GameState.currentHealth, GameState.maxHealth);
            int healthCells = healthWidth / 8;
            if (GameState.currentHealth == GameState.maxHealth) {
                for(i = 0; i < healthCells; ++i) {
                    g.setClip(this.barX + i * 8, this.topY + this.barY, 8, 8);
                    g.drawImage(this.gameContext.menuScreen.images[10], this.barX + i * 8, this.topY + this.barY, 0);
                }
            } else {
                // At zero health the width is 0, so the only pass clips to width 0 and draws
                // nothing.
                for(i = 0; i <= healthCells; ++i) {
                    // the last cell is clipped to the remaining width
                    g.setClip(this.barX + i * 8, this.topY + this.barY, i <= healthCells - 1 ? 8 : healthWidth % 8, 8);
                    g.drawImage(this.gameContext.menuScreen.images[10], this.barX + i * 8, this.topY + this.barY, 0);
                }
            }

            g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            // Before drawing, bonusC is halved, and the result is drawn as a segment just past the
            // end of the fill. For example, bonusC 20 becomes 10, which is 7 pixels at max 100. It
            // decays only while health is above zero and below max.
            if (GameState.currentHealth != GameState.maxHealth && GameState.bonusC > 0 && GameState.currentHealth > 0) {
                g.setColor(12322584);
                GameState.bonusC >>= 1;
                g.fillRect(this.barX + healthWidth, this.topY + this.barY, this.calcHealthWidth(GameState.bonusC, GameState.maxHealth), 8);
            }

            if (GameState.currentMana > 0) {
                int manaWidth = this.calcManaWidth(GameState.currentMana, GameState.maxMana);
                int manaCells = manaWidth / 8;
                if (GameState.currentMana == GameState.maxMana) {
                    for(i = 0; i < manaCells; ++i) {
                        g.setClip(manaBarX + i * 8, manaBarY, 8, 8);
                        // The same fill image is shifted up 8 pixels so the clip shows its second
                        // row for mana; the experience fill shifts 16 for the third row.
                        g.drawImage(this.gameContext.menuScreen.images[10], manaBarX + i * 8, manaBarY - 8, 0);
                    }
                } else {
                    for(i = 0; i <= manaCells; ++i) {
                        g.setClip(manaBarX + i * 8, manaBarY, i <= manaCells - 1 ? 8 : manaWidth % 8, 8);
                        g.drawImage(this.gameContext.menuScreen.images[10], manaBarX + i * 8, manaBarY - 8, 0);
                    }
                }

                g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
                if (!(GameState.currentMana == GameState.maxMana) && GameState.lastManaCost > 0 && GameState.currentMana > 0) {
                    g.setColor(30906);
                    // Same halving decay as the health segment, down to nothing.
                    GameState.lastManaCost >>= 1;
                    g.fillRect(manaBarX + manaWidth, manaBarY, this.calcManaWidth(GameState.lastManaCost, GameState.maxMana), 8);
                }
            }
        }

        // At level 1, experience is measured from zero against levelThresholds[0] over 80 pixels.
        // The cell count is expWidth/8, capped at 11, and the last drawn cell is clipped to
        // expWidth % 8. At the exact threshold, expWidth/8 - 1 full cells are drawn.
        int cells;
        if (GameState.level == 1) {
            int expWidth = scaleWidth(80, GameState.experience, GameState.levelThresholds[0]);
            if (GameState.experience == GameState.levelThresholds[0]) {
                cells = expWidth / 8 - 1;
                for(i = 0; i < cells; ++i) {
                    g.setClip(expBarX + i * 8, expBarY, 8, 8);
                    g.drawImage(this.gameContext.menuScreen.images[10], expBarX + i * 8, expBarY - 16, 0);
                }
            } else {
                cells = expWidth / 8;
                if (cells >= 11) {
                    cells = 11;
                }

                for(i = 0; i < cells; ++i) {
                    g.setClip(expBarX + i * 8, expBarY, i < cells - 1 ? 8 : expWidth % 8, 8);
                    g.drawImage(this.gameContext.menuScreen.images[10], expBarX + i * 8, expBarY - 16, 0);
                }
            }
        } else if (GameState.level > 1) {
            // Above level 1, progress is measured from levelThresholds[level - 2] to nextLevelExp
            // over 80 pixels.
            int expWidth = scaleWidth(80, GameState.experience - GameState.levelThresholds[GameState.level - 2], GameState.nextLevelExp - GameState.levelThresholds[GameState.level - 2]);
            if (GameState.experience == GameState.nextLevelExp - GameState.levelThresholds[GameState.level - 2]) {
                cells = expWidth / 8;
                for(i = 0; i < cells; ++i) {
                    g.setClip(expBarX + i * 8, expBarY, 8, 8);
                    g.drawImage(this.gameContext.menuScreen.images[10], expBarX + i * 8, expBarY - 16, 0);
                }
            } else {
                // Here the count is expWidth/8 + 1, capped at 11. For example, 60 pixels gives 8
                // cells: 7 full and a last cell clipped to 4, for 60 pixels in total.
                cells = expWidth / 8 + 1;
                if (cells >= 11) {
                    cells = 11;
                }

                for(i = 0; i < cells; ++i) {
                    g.setClip(expBarX + i * 8, expBarY, i < cells - 1 ? 8 : expWidth % 8, 8);
                    g.drawImage(this.gameContext.menuScreen.images[10], expBarX + i * 8, expBarY - 16, 0);
                }
            }
        }

    }

    private int calcHealthWidth(int value, int max) {
        // Full bar width is healthBarCells * 8 pixels, 72 with the default 9; value 50 of max 100
        // gives 36. The value is widened before multiplying, and max must not be zero.
        return (int)((long)(this.healthBarCells * 8) * 1000000L * (long)value / ((long)max * 1000000L));
    }

    private int calcManaWidth(int value, int max) {
        // When verifyHash1 returns true, the mana width is 0, which leaves the mana fill empty.
        if (!tools.GameScreen.verifyHash1()) {
            // Full mana width is manaBarCells * 8 pixels, 64 with the default 8; value 30 of max 120
            // gives 16.
            return (int)((long)(this.manaBarCells * 8) * 1000000L * (long)value / ((long)max * 1000000L));
        } else {
            return 0;
        }
    }

    /**
     * Health regenerates once per second of wall time while lastTick is positive. Reaching full
     * health sets lastTick to 0, which stops regeneration until it is set positive again.
     */
    public final void updateTimer() {
        if (this.gameContext.lastTick > 0L) {
            this.gameContext.now = tools.GameScreen.currentMillis();
            this.gameContext.elapsed = this.gameContext.now - this.gameContext.lastTick;
            // lastTick restarts at the current time on each regeneration, so any milliseconds past
            // the full second are dropped.
            if ((int)this.gameContext.elapsed / 1000 >= 1) {
                if (GameState.currentHealth < GameState.maxHealth) {
                    this.gameContext.lastTick = tools.GameScreen.currentMillis();
                    // Maps 0 to 7, 13, 14 and 20 grant 1 health per second.
                    if ((abcd.GameState.mapId >= 0 && abcd.GameState.mapId <= 7) || abcd.GameState.mapId == 13 || abcd.GameState.mapId == 14 || abcd.GameState.mapId == 20) {
                        GameState.restoreHealth(1);
                        // Equipped item 61 in slot 2 adds 2 health per second on top of the 1
                        // granted on the listed maps, and still grants 2 on other maps.
                        if (GameState.equippedItems[2] == 61) {
                            GameState.restoreHealth(2);
                        }
                    } else if (GameState.equippedItems[2] == 61) {
                        GameState.restoreHealth(2);
                    }
                } else {
                    this.gameContext.lastTick = 0L;
                }
            }
        }

    }

    /**
     * Each call fills at most the first empty slot, with a duration two more than its random
     * variant and a random start delay.
     */
    public final void spawnParticle(int x, int y) {
        if (this.particles != null) {
            if (this.canSpawn) {
                int i = 0;

                for(int j = this.particles.length; i < j; ++i) {
                    if (this.particles[i] == null) {
                        int variant = tools.Draw.randomInt(0, 1);
                        int duration = variant + 2;
                        int delay = tools.Draw.randomInt(1, 5);
                        // The last free slot always gets delay 5 and turns off canSpawn, so
                        // a burst fills the array at most once until canSpawn is set again.
                        if (i == this.particles.length - 1) {
                            delay = 5;
                            this.canSpawn = false;
                        }

                        this.particles[i] = new Element(delay, duration, x, y, 12, 60, 15, variant);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Only particles in state 1 are drawn, so delayed or finished ones stay invisible.
     */
    private void drawParticles(Graphics g, int color) {
        if (this.particles != null) {
            int i = 0;

            for(int j = this.particles.length; i < j; ++i) {
                if (this.particles[i] != null && this.particles[i].state == 1) {
                    this.particles[i].draw(g, color);
                }
            }

        }
    }

    /**
     * Particles are never nulled here, so finished ones keep their slots until clearParticles
     * runs.
     */
    public final void updateParticles() {
        if (this.particles != null) {
            int i = 0;

            for(int j = this.particles.length; i < j; ++i) {
                if (this.particles[i] != null) {
                    this.particles[i].update();
                    // When the particle in the last slot reaches state 0, exactly one flag is
                    // cleared, checked in the order debuff, buff, effect.
                    if (i == this.particles.length - 1 && this.particles[this.particles.length - 1].state == 0) {
                        if (this.hasDebuff) {
                            this.hasDebuff = false;
                        } else if (this.hasBuff) {
                            this.hasBuff = false;
                        } else if (this.hasEffect) {
                            this.hasEffect = false;
                        }
                    }
                }
            }

        }
    }

    public final void clearParticles() {
        if (this.particles != null) {
            int i = 0;

            for(int j = this.particles.length; i < j; ++i) {
                if (this.particles[i] != null) {
                    this.particles[i] = null;
                }
            }
        }

        System.gc();
    }

    /**
     * Empty slots are filled in order, and the call returns right after filling a slot whose index
     * is a positive multiple of 5. With 30 empty slots, the first call fills slots 0 to 5 and the
     * next fills 6 to 10.
     */
    public final void spawnSpark() {
        if (this.sparks != null) {
            int i = 0;

            for(int j = this.sparks.length; i < j; ++i) {
                if (this.sparks[i] == null) {
                    int offset = tools.Draw.randomInt(1, 32);
                    // Sparks span from one pixel left of the hero to about its width, starting 3
                    // pixels below its feet.
                    int sx = this.gameContext.subScreen.hero.x - 2 + offset;
                    int sy = this.gameContext.subScreen.hero.y + this.gameContext.subScreen.hero.height + 3;
                    int variant = tools.Draw.randomInt(3, 5);
                    int lifetime = variant + 5;
                    int type;
                    // Offsets 12 to 20 give type 3, moved 8 pixels lower. Offsets 6 to 11 and 21
                    // to 26 give type 2, moved 4 lower. All other offsets give type 1 at the base
                    // height.
                    if (offset >= 6 && offset <= 26) {
                        if ((offset < 6 || offset >= 12) && (offset <= 20 || offset > 26)) {
                            type = 3;
                            sy += 8;
                        } else {
                            type = 2;
                            sy += 4;
                        }
                    } else {
                        type = 1;
                    }

                    this.sparks[i] = new Element(variant, lifetime, sx, sy, 5, 100, type);
                    if (i > 0 && i % 5 == 0) {
                        return;
                    }
                }
            }

        }
    }

    /**
     * While the level-up flag is set, a 32x20 ellipse is filled 32 pixels below the start point,
     * switching colour on every third frame. The clip is reset to the full screen first.
     */
    public static void drawFlash(Graphics g, int startX, int startY, int frame) {
        if (GameState.levelUpFlag) {
            g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            g.setColor(frame % 3 == 0 ? 16755200 : 16772608);
            g.fillArc(startX, startY + 32, 32, 20, 0, 360);
        }
    }

    /**
     * The clip is reset to the full screen first, and only sparks in state 1 are drawn.
     */
    public final void drawSparks(Graphics g) {
        if (GameState.levelUpFlag) {
            g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            if (this.sparks != null) {
                int i = 0;

                for(int j = this.sparks.length; i < j; ++i) {
                    if (this.sparks[i] != null && this.sparks[i].state == 1) {
                        this.sparks[i].draw(g);
                    }
                }
            }

        }
    }

    /**
     * Runs only when verifyHash1 returns false. Finished sparks are nulled so spawnSpark can reuse
     * their slots.
     */
    public final void updateSparks() {
        if (!tools.GameScreen.verifyHash1()) {
            if (this.sparks != null) {
                int i = 0;

                for(int j = this.sparks.length; i < j; ++i) {
                    if (this.sparks[i] != null) {
                        this.sparks[i].tick();
                        if (this.sparks[i].state == 0) {
                            this.sparks[i] = null;
                        }
                    }
                }
            }

            // After 31 calls, all sparks are cleared and the level-up flag is dropped, which stops
            // drawFlash and drawSparks.
            ++this.resetTimer;
            if (this.resetTimer > 30) {
                this.resetTimer = 0;
                this.clearSparks();
                GameState.levelUpFlag = false;
            }

        }
    }

    private void clearSparks() {
        if (this.sparks != null) {
            int i = 0;

            for(int j = this.sparks.length; i < j; ++i) {
                if (this.sparks[i] != null) {
                    this.sparks[i] = null;
                }
            }
        }

        System.gc();
    }

    /**
     * With item 65 in equipped slot 2, the amount shown is doubled, so 150 shows as 300. The popup
     * appears only once popupTimer is made positive.
     */
    public final void setPopupGold(int amount) {
        if (GameState.equippedItems[2] == 65) {
            this.popupGold = amount * 2;
        } else {
            this.popupGold = amount;
        }

    }

    /**
     * Types 1 and 3 share hint 2. Type 2 and unknown types keep the previous index but still show
     * the hint. The countdown is not restarted, so a call while a hint is showing keeps its
     * remaining time.
     */
    public final void setStatus(int type) {
        switch(type) {
        case 0:
            this.statusIndex = 1;
            break;
        case 1:
            this.statusIndex = 2;
            break;
        case 3:
            this.statusIndex = 2;
            break;
        case 4:
            this.statusIndex = 4;
            break;
        case 5:
            this.statusIndex = 3;
            break;
        case 6:
            this.statusIndex = 5;
            break;
        case 7:
            this.statusIndex = 6;
            break;
        default:
            break;
        }

        this.showStatusText = true;
    }

    public final void resetMode() {
        this.panelMode = 0;
        this.modeTimer = 0;
    }

    public final void resetPopup() {
        this.popupTimer = 0;
        this.popupGold = 0;
    }

    /**
     * Ends the level-up effect, the scrolling message and the hint box; particles, the popup and
     * panelMode are left as they are.
     */
    public final void reset() {
        GameState.levelUpFlag = false;
        this.resetTimer = 0;
        this.clearSparks();
        this.showMessage = false;
        this.messageX = tools.Screen.width;
        this.clearStatus();
    }

    public final void clearStatus() {
        this.showStatusText = false;
        this.statusIndex = 0;
    }

    // layout depends on the screen size
    private void initLayout() {
        // Places the base panel image flush with the bottom edge of the screen.
        this.topY = tools.Screen.height - this.images[0].getHeight();
        if (this.layoutData == null) {
            this.layoutData = new tools.GameScreen();
        }

        // Only widths 176, 208 and 240 set the icon and bar positions and the marker table.
        if (tools.Screen.width == 176) {
            this.iconX = 34;
            this.iconYOffset = 10;
            this.barX = 66;
            this.barY = 7;
            this.healthBarCells = 9;
            this.manaBarCells = 8;
            this.positions = this.layoutData.spawnPoints;
        } else if (tools.Screen.width == 208) {
            this.iconX = 75;
            this.iconYOffset = 24;
            this.barX = 107;
            this.barY = 20;
            this.healthBarCells = 9;
            this.manaBarCells = 8;
            this.positions = this.layoutData.spawnPoints;
        } else if (tools.Screen.width == 240) {
            this.iconX = 86;
            this.iconYOffset = 33;
            this.barX = 121;
            this.barY = 30;
            this.healthBarCells = 9;
            this.manaBarCells = 8;
            this.positions = this.layoutData.exitPoints;
        }

        this.offsetX = 0;
        this.offsetY = 0;
        // Height checks take precedence over the width check. Screens under 208 pixels shift the
        // markers by the difference, for example -32 at height 176. Height 220 shifts them down by
        // 12. Otherwise, a 208-wide screen shifts them by 40 and 1.
        if (tools.Screen.height < 208) {
            this.offsetY = tools.Screen.height - 208;
        } else if (tools.Screen.height == 220) {
            this.offsetY = 12;
        } else if (tools.Screen.width == 208) {
            this.offsetX = 40;
            this.offsetY = 1;
        }

        this.resetState();
    }

    private void resetState() {
        this.showRightPanel = true;
        this.canSpawn = false;
        this.hasDebuff = false;
        this.hasBuff = false;
        this.hasEffect = false;
        this.stopped = false;
        this.clearStatus();
        // Thirty spark slots are allocated here, replacing any earlier array.
        this.sparks = new Element[30];
    }

    /**
     * Slot 0 is the bottom panel, slot 1 the sprite sheet used for frames and buttons, slot 2 the
     * digit strip and slot 3 the separator drawn between number pairs.
     */
    private void loadImages() {
        this.images = new Image[4];
        this.images[0] = tools.Draw.loadImage("/ui/ui8.png");
        this.images[1] = tools.Draw.loadImage("/ui/5.png");
        this.images[2] = tools.Draw.loadImage("/ui/55.png");
        this.images[3] = tools.Draw.loadImage("/ui/4.png");
    }
}
