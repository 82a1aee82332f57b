/*
 * Static drawing and text helpers shared by screens, all measuring with one medium system font
 * held in static fields. The clipping helpers reset the clip to the full size in Screen after
 * drawing, so a caller's own clip is not kept. Markup text marks yellow spans with angle brackets.
 * drawLine strips the brackets and splits the string into coloured segments, and the text box and
 * paged text routines reuse it.
 */
package tools;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 公用绘制工具：字体、图片加载、文字换行与分页、数字、文本框、面板、随机数、任务状态 */
public final class Draw {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();
	/**
	 * Adds two pixels of spacing between lines; drawPagedText steps rows by this.
	 */
	public static int lineHeight = fontHeight + 2;
	/**
	 * Width of one full-width ideograph, for layouts that count in characters.
	 */
	public static int charWidth = font.charWidth('中');

	private static final Random random = new Random();

	/** 加载图片，失败返回 null，不抛异常 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** lo..hi（两端都包含） */
	public static int randomInt(int lo, int hi) {
		// Adding one makes hi reachable: randomInt(1, 6) is 1 plus nextInt(6), giving 1 to 6. If
		// hi is below lo the bound is not positive and nextInt throws.
		return lo + random.nextInt(hi - lo + 1);
	}

	/** 0..n-1 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	public static int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/** 按像素宽度逐字换行（中文无空格，任意两字之间可断行），结果追加到 out */
	public static void wrapText(Vector out, String text, int maxWidth, int flag) {
		if (text == null) {
			return;
		}
		int start = 0;
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			int cw = font.charWidth(text.charAt(i));
			// Greedy fill; i > start makes each line take at least one character, even one wider
			// than maxWidth. With 12-pixel glyphs and maxWidth 30, "abcd" breaks after "ab". Angle
			// brackets are measured at their real width here.
			if (w + cw > maxWidth && i > start) {
				out.addElement(text.substring(start, i));
				start = i;
				w = 0;
			}
			w += cw;
		}
		// Empty text adds no line.
		if (start < text.length()) {
			out.addElement(text.substring(start));
		}
	}

	/** 页数，至少 1 */
	public static int countPages(int lines, int perPage) {
		// Ceiling division: 7 lines at 3 per page gives 9/3 = 3. Zero lines gives 0, which is
		// raised to 1.
		int pages = (lines + perPage - 1) / perPage;
		return pages < 1 ? 1 : pages;
	}

	public static boolean inRect(int px, int py, int x1, int y1, int x2, int y2) {
		// The edges at x2 and y2 lie outside the rectangle.
		return x1 <= px && px < x2 && y1 <= py && py < y2;
	}

	/** 十进制位数 */
	public static int digitCount(int n) {
		// A negative number's minus sign counts as a digit, so -12 gives 3.
		return Integer.toString(n).length();
	}

	/** 任务状态；任务表未加载或没有该任务时为 0 */
	public static int getTaskStatus(int id) {
		if (game.GameScreen.mission == null) {
			return 0;
		}
		// Task ids are looked up as decimal strings.
		elements.Task task = (elements.Task) game.GameScreen.mission.scenes.get("" + id);
		return task == null ? 0 : task.status;
	}

	/** 画数字条中的一格 */
	private static void drawDigit(Graphics g, Image strip, int d, int cw, int ch, int x, int y) {
		g.setClip(x, y, cw, ch);
		// The strip holds the digits side by side, each cw wide. Shifting it left by d*cw under a
		// one-cell clip shows only digit d.
		g.drawImage(strip, x - d * cw, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	private static String padDigits(int value, int minDigits) {
		String s = Integer.toString(value);
		while (s.length() < minDigits) {
			s = "0" + s;
		}
		return s;
	}

	/** 右对齐：最后一位的右边缘在 x */
	public static void drawNumber(Graphics g, Image strip, int cw, int ch, int x, int y, int value) {
		String s = Integer.toString(value);
		int n = s.length();
		for (int i = 0; i < n; i++) {
			// Cells run from x-n*cw up to x-cw. For example, 305 with cw 6 and x 100 draws at 82,
			// 88 and 94.
			drawDigit(g, strip, s.charAt(i) - '0', cw, ch, x - (n - i) * cw, y);
		}
	}

	/** 最后一位的格子从 x 开始，前面的位向左排，不足 minDigits 位补 0 */
	public static void drawNumber(Graphics g, Image strip, int cw, int ch, int x, int y, int value, int minDigits) {
		String s = padDigits(value, minDigits);
		int n = s.length();
		for (int i = 0; i < n; i++) {
			// With cw 6, the value 7 with minDigits 3 becomes "007" drawn at x-12, x-6 and x.
			drawDigit(g, strip, s.charAt(i) - '0', cw, ch, x - (n - 1 - i) * cw, y);
		}
	}

	/** 左对齐于 x，补 0 到 digits 位，每位间隔 cw+1 */
	public static void drawNumber(Graphics g, Image strip, int x, int y, int cw, int ch, int digits, int value, int flag) {
		String s = padDigits(value, digits);
		for (int i = 0; i < s.length(); i++) {
			drawDigit(g, strip, s.charAt(i) - '0', cw, ch, x + i * (cw + 1), y);
		}
	}

	/** 去掉 <> 后的显示宽度 */
	private static int visibleWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '<' && c != '>') {
				w += font.charWidth(c);
			}
		}
		return w;
	}

	/** 按锚点画一行字；markup 时 <> 不画，括起的部分用黄色 */
	private static void drawLine(Graphics g, String s, int x, int y, int anchor, int colour, boolean markup) {
		g.setFont(font);
		if (!markup) {
			g.setColor(colour);
			// An anchor of 0 is taken as top-left.
			g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			return;
		}
		int w = visibleWidth(s);
		// Segments are drawn top-left one after another, so the requested anchor is turned into a
		// top-left origin here, using the visible width.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= fontHeight;
		} else if ((anchor & Graphics.BASELINE) != 0) {
			y -= font.getBaselinePosition();
		}
		boolean marked = false;
		int start = 0;
		// Running to i == length adds a final boundary that flushes the last segment, and marked
		// becomes true only at a real '<'. For example, "a<bc>d" draws "a", then yellow "bc", then
		// "d".
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : '<';
			if (c == '<' || c == '>' || i == s.length()) {
				if (i > start) {
					String part = s.substring(start, i);
					g.setColor(marked ? 0xFFFF00 : colour);
					g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
					x += font.stringWidth(part);
				}
				marked = c == '<' && i < s.length();
				start = i + 1;
			}
		}
	}

	/** 白字，<> 标记的部分黄色 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor) {
		drawLine(g, s, x, y, anchor, 0xFFFFFF, true);
	}

	public static void drawText(Graphics g, String s, int x, int y) {
		drawText(g, s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** 以 (cx,cy) 为中心、按文字大小加边距的文本框；textColour -1 为白色；markup==1 时处理 <> */
	public static void drawTextBox(Graphics g, String s, int cx, int cy, int fill, int border, int inner,
			int textColour, int pad, int markup) {
		// The 4 extra pixels leave room for the two one-pixel frames on each side; the text starts
		// below them at y+2+pad.
		int w = (markup == 1 ? visibleWidth(s) : font.stringWidth(s)) + 2 * pad + 4;
		int h = fontHeight + 2 * pad + 4;
		int x = cx - w / 2;
		int y = cy - h / 2;
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(inner);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		drawLine(g, s, cx, y + 2 + pad, Graphics.TOP | Graphics.HCENTER,
				textColour == -1 ? 0xFFFFFF : textColour, markup == 1);
	}

	/** 游戏边框样式的面板（同 ExitMarker 的边框），整块画出，不受调用者留下的裁剪区影响 */
	public static void drawBox(Graphics g, int w, int h, int x, int y, int style) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		// drawRect spans w+1 by h+1 pixels; the inner frames and the fill are inset by 2 and 3
		// pixels.
		g.drawRect(x, y, w, h);
		g.setColor(0x9D8364);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(0);
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
		g.setColor(0xD2B182);
		g.drawRect(x + 3, y + 3, w - 6, h - 6);
	}

	/** count 片拼成的横条：首片取第 0 列，末片取第 2 列，其余取第 1 列 */
	public static void drawPanel(Graphics g, Image skin, int srcX, int x, int y, int sliceW, int h, int count) {
		drawPanel(g, skin, srcX, x, y, sliceW, h, count, 0);
	}

	/** 同上，取皮肤图的 [srcY, srcY+h) 行 */
	public static void drawPanel(Graphics g, Image skin, int srcX, int x, int y, int sliceW, int h, int count, int srcY) {
		for (int i = 0; i < count; i++) {
			// With count 1 only the left piece is drawn; with count 2 the left and then the right
			// piece, with no middle piece.
			int col = i == 0 ? 0 : (i == count - 1 ? 2 : 1);
			int dx = x + i * sliceW;
			g.setClip(dx, y, sliceW, h);
			g.drawImage(skin, dx - col * sliceW - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	/** 图块地图：值 v>0 画第 v-1 块 */
	public static void drawTileMap(Graphics g, byte[][] map, Image sheet, int tw, int th, int x, int y, int cols) {
		if (map == null) {
			return;
		}
		for (int r = 0; r < map.length; r++) {
			for (int c = 0; c < map[r].length; c++) {
				int v = map[r][c];
				if (v > 0) {
					int tx = x + c * tw;
					int ty = y + r * th;
					g.setClip(tx, ty, tw, th);
					// Sheet index v-1 is read row by row with cols tiles per row: v 7 with cols 4
					// is index 6, at column 2 of row 1. Zero or negative bytes leave the cell
					// empty.
					g.drawImage(sheet, tx - ((v - 1) % cols) * tw, ty - ((v - 1) / cols) * th,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	/** 画第 page 页的 perPage 行；flag==1 时处理 <> */
	public static void drawPagedText(Graphics g, Vector lines, int x, int y, int perPage, int page, int flag, int colour) {
		for (int i = 0; i < perPage; i++) {
			// Lines before the page are skipped by index; a last page with fewer lines stops
			// early.
			int idx = page * perPage + i;
			if (idx >= lines.size()) {
				break;
			}
			drawLine(g, (String) lines.elementAt(idx), x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT,
					colour, flag == 1);
		}
	}

	/** 5×7 小三角，竖直居中于 y；dir 0 尖朝左，1 尖朝右 */
	public static void drawArrow(Graphics g, int x, int y, int dir) {
		if (dir == 0) {
			g.fillTriangle(x, y, x + 5, y - 3, x + 5, y + 3);
		} else {
			g.fillTriangle(x + 5, y, x, y - 3, x, y + 3);
		}
	}
}
