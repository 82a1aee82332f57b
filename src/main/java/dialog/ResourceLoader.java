/*
 * Lays out a page of text into width-limited lines and reveals it a few characters per draw call,
 * typewriter style. setText must run before draw: it resets the reveal count. draw paints the
 * revealed prefix and then advances it. skip jumps the count to the end, so the next draw paints
 * everything. Angle-bracket markers take no width and are never painted, yet they count toward the
 * reveal, so each one costs a reveal step.
 */
package dialog;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 打字机式文字框：按字换行，每次绘制多显示 2 个字，<…> 中的文字为黄色
 */
final class ResourceLoader {
    private Font font;
    private Vector lines = new Vector();
    private int x;
    private int y;
    private int w;
    private int h;
    /** 已显示的字数 */
    private int shown;
    /** 本页总字数 */
    private int total;

    ResourceLoader(Font f) {
        font = f;
    }

    /** 新的一页：按宽度逐字换行，重新开始打字 */
    void setText(String text, int x, int y, int w, int h, int opt) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Markers get zero width, so they never force a line break. The line.length() check
            // puts a glyph wider than w on its own line instead of leaving an empty line before
            // it.
            int cw = (c == '<' || c == '>') ? 0 : font.charWidth(c);
            if (lineWidth + cw > w && line.length() > 0) {
                lines.addElement(line.toString());
                line = new StringBuffer();
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += cw;
        }
        lines.addElement(line.toString());
        total = text.length();
        shown = 0;
    }

    /** 绘制已打出的文字，再多显示 2 个字；整页已显示时返回 true */
    boolean draw(Graphics g, int colour) {
        g.setClip(x, y, w, h);
        g.setFont(font);
        int left = shown;
        // Declared outside the line loop so a highlighted span keeps its colour across a wrap.
        boolean marked = false;
        int lineHeight = font.getHeight() + 2;
        for (int i = 0; i < lines.size() && left > 0; i++) {
            String line = (String) lines.elementAt(i);
            int cx = x;
            for (int j = 0; j < line.length() && left > 0; j++, left--) {
                char c = line.charAt(j);
                if (c == '<') {
                    marked = true;
                } else if (c == '>') {
                    marked = false;
                } else {
                    g.setColor(marked ? 0xFFFF00 : colour);
                    g.drawChar(c, cx, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
                    cx += font.charWidth(c);
                }
            }
        }
        // The count grows only after painting, so true comes on the call that painted the whole
        // page. For total 3, successive calls paint 0, 2 and then 3 characters, and only the third
        // returns true.
        boolean done = shown >= total;
        if (!done) {
            shown = Math.min(total, shown + 2);
        }
        return done;
    }

    /** 整页立即显示 */
    void skip() {
        shown = total;
    }
}
