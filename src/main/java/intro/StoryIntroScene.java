/*
 * Shows the closing story text scrolling upward inside a clipped band, with a "press any key"
 * prompt whose characters bob in a wave along the bottom. load sets state to 10 and lays out the
 * text in a single call. After that, update scrolls the text and advances the wave, and paint
 * draws both parts. A key, or a tap on either bottom corner, leads to screen 3, but only after
 * more than 20 frames have passed.
 */
package intro;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import abcd.GameCanvas;
import tools.Draw;
import tools.Screen;

public final class StoryIntroScene extends ui.Screen {
    public Vector lines = null;
    private int state = 0;
    private int textAreaHeight = 0;
    private int textY = 0;
    private int scrollLimit = 0;
    /**
     * Stepped by 6 every 10 frames in state 0, and wraps to 0 at 18.
     */
    private int blinkPhase = 0;
    private String promptText = null;
    private int promptWidth = 0;
    /**
     * A 20-entry table of vertical offsets. Each prompt character reads a different entry, so as
     * bounceIndex moves along the table a bump travels across the text.
     */
    private int[] bounceOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};
    private int bounceIndex = 6;

    private int frameCounter = 0;
    public String[] storyTexts = new String[]{
            "     虽然找回了书，却发现了一个惊人的秘密，蜜莉娜的未婚夫，在三年前就死去的迪纳留斯竟然复活了。迪纳留斯，蜜莉娜，巴兹之间到底还有什么故事呢？玛奈托教团到底是一个什么样的秘密组织？还没有艾丝库德大人的踪迹，柯纳等人以后还有遇到什么危险呢？",
            "飘羽-幻世伏魔录II敬请期待"
    };

    public StoryIntroScene(GameCanvas canvas) {
        this.owner = canvas;
    }

    public final boolean load() {
        this.state = 10;
        this.layoutText();
        return true;
    }

    private boolean layoutText() {
        this.promptText = new String("请按任意键继续");
        this.promptWidth = Draw.stringWidth("请按任意键继续");
        this.loadLines();
        // The text is clipped to rows 30 through 30+textAreaHeight. Example: with height 320 and
        // lineHeight 16, textAreaHeight is 259, so the clip covers y=30 to 289.
        this.textAreaHeight = Screen.height - 45 - Draw.lineHeight;
        this.textY = this.textAreaHeight + 35;
        // Subtracts twice the line height per line, plus 20. With 10 lines in the example, this
        // gives 294-(160+160+20) = -46.
        this.scrollLimit = this.textY - (this.lines.size() * Draw.lineHeight + this.lines.size() * Draw.lineHeight + 20);
        return true;
    }

    private void loadLines() { // 加载文本行
        this.lines = null;
        System.gc();
        this.lines = new Vector();

        for (int i = 0; i < this.storyTexts.length; i++) {
            // Each story string is wrapped to the screen width minus 20 and added to the same
            // vector, so the paragraph and the closing line scroll together.
            Draw.wrapText(this.lines, this.storyTexts[i], Screen.width - 20, 0);
        }

    }

    public final void onKeyPressed(int keyCode) {
        switch (this.state) {
            case 0:
                return;
            case 5:
                return;
            case 10:
                // The 20-frame guard stops a key press that is still held from the previous screen
                // from skipping this one at once.
                if (this.frameCounter > 20) {
                    this.owner.switchScreen(3);
                }
            default:
                return;
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void paint(Graphics graphics) {
        // 绘制黑色背景
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        graphics.setColor(-1);
        graphics.setFont(Draw.font);
        graphics.setClip(0, 30, Screen.width, this.textAreaHeight);
        if (this.lines != null) {
            for (int i = 0; i < this.lines.size(); i++) {
                graphics.drawString((String) this.lines.elementAt(i), Screen.centerX, this.textY + i * Draw.lineHeight, 17);
            }
        }

        graphics.setClip(0, 0, Screen.width, Screen.height);
        drawPrompt(graphics);
    }

    private void drawPrompt(Graphics graphics) {
        if (this.promptText != null) {
            graphics.setColor(-1);

            for (int i = 0; i < this.promptText.length(); i++) {
                graphics.setFont(Draw.font);
                // Each character is drawn on its own so it can take its own offset. Character i
                // uses bounceOffsets[bounceIndex-i], and since bounceIndex never drops below 6,
                // the seven-character prompt always reads indexes 0 or higher. Anchor 33 is
                // BOTTOM|HCENTER.
                graphics.drawString(this.promptText.substring(i, i + 1), Screen.centerX + 8 + i * Draw.charWidth - (this.promptWidth >> 1), Screen.height - 5 - this.bounceOffsets[this.bounceIndex - i], 33);
            }
        }
    }

    public final void update() {
        switch (this.state) {
            case 0:
                if (this.frameCounter > 0) {
                    if (this.frameCounter % 10 == 0) {
                        this.blinkPhase += 6;
                        if (this.blinkPhase >= 18) {
                            this.blinkPhase = 0;
                            this.frameCounter = 0;
                        }
                    }
                }
                break;
            case 5:
                if (this.frameCounter > 2) {
                    // Widens promptWidth by 8 per frame until it reaches the screen width, then
                    // moves on to state 8, which lays the text out again and enters state 10.
                    this.promptWidth += 8;
                    if (this.promptWidth >= Screen.width) {
                        this.frameCounter = 0;
                        this.state = 8;
                    }
                }
                break;
            case 8:
                if (this.frameCounter > 2 && this.layoutText()) {
                    this.frameCounter = 0;
                    this.state = 10;
                }
                break;
            case 10:
                // bounceIndex cycles through 6 to 19, which keeps every character's index within
                // the table.
                if (++this.bounceIndex > this.bounceOffsets.length - 1) {
                    this.bounceIndex = 6;
                }

                this.textY = --this.textY < this.scrollLimit ? this.textAreaHeight + 10 : this.textY; // 自动滚动文本
        }

        if (++this.frameCounter > 100000) {
            this.frameCounter = 0;
        }

    }

    public final void reset() {
        this.lines = null;
        this.promptText = null;
    }

    public final void onPointer(int x, int y) {
        // The bottom-left and bottom-right 44×25 corners act as keys. In state 10, onKeyPressed
        // only checks frameCounter, so either corner continues.
        if (Draw.inRect(x, y, 0, Screen.height - 25, 44, Screen.height)) {
            this.onKeyPressed(-6);
        } else if (Draw.inRect(x, y, Screen.width - 44, Screen.height - 25, Screen.width, Screen.height)) {
            this.onKeyPressed(-7);
        }

    }
}
