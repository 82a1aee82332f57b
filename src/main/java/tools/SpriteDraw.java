package tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵帧绘制工具类
 * <p>
 * 通过 setClip 裁剪出精灵表中单个帧的区域进行绘制，
 * 所有方法均在绘制后将裁剪区重置为整个屏幕以避免影响全局。
 */
public final class SpriteDraw {
	/**
	 * 在屏幕上绘制从图片，有多行，通过 colIndex和 rowIndex参数指定行列
	 *
	 * @param g       绘制对象
	 * @param image   精灵图片
	 * @param colIndex 列索引
	 * @param rowIndex 行索引
	 * @param width   帧宽度
	 * @param height  帧高度
	 * @param x       绘制位置X坐标
	 * @param y       绘制位置Y坐标
	 */
	public static void drawSpriteFrame(final Graphics g, final Image image,
			final int colIndex, final int rowIndex,
			final int width, final int height, final int x, final int y) {
		// The clip limits drawing to one frame; shifting the whole sheet left by colIndex*width
		// and up by rowIndex*height brings that frame into the clip. E.g. width 16, col 2: sheet
		// drawn at x-32.
		g.setClip(x, y, width, height);
		g.drawImage(image, x - colIndex * width, y - rowIndex * height,
				Graphics.TOP | Graphics.LEFT);
		// The clip is reset to the full screen afterwards so later drawing is not cut to this
		// frame.
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	/**
	 * 在屏幕上绘制精灵图片，精灵表存在单列
	 *
	 * @param g       绘制对象
	 * @param image   精灵图片
	 * @param frameIndex 第几个
	 * @param width   帧宽度
	 * @param height  帧高度
	 * @param x       绘制位置X坐标
	 * @param y       绘制位置Y坐标
	 */
	public static void drawSpriteColumn(final Graphics g, final Image image,
			final int frameIndex, final int width, final int height, final int x, final int y) {
		g.setClip(x, y, width, height);
		// Only vertical offset: frame frameIndex sits frameIndex*height below the sheet top.
		g.drawImage(image, x, y - frameIndex * height, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Screen.width, Screen.height);
	}
	/**
	 * 在屏幕上绘制精灵图片，精灵表存在单行
	 *
	 * @param g       绘制对象
	 * @param image   精灵图片
	 * @param frameIndex 第几个
	 * @param width   帧宽度
	 * @param height  帧高度
	 * @param x       绘制位置X坐标
	 * @param y       绘制位置Y坐标
	 */
	public static void drawSpriteRow(final Graphics g, final Image image,
									 final int frameIndex, final int width, final int height, final int x, final int y) {
		g.setClip(x, y, width, height);
		// Only horizontal offset: frame frameIndex sits frameIndex*width right of the sheet's left edge.
		g.drawImage(image, x - frameIndex * width, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Screen.width, Screen.height);
	}
	/**
	 * 在屏幕上绘制精灵图片，精灵表存在单行，(x, y) 为帧的底部中点
	 *
	 * @param g       绘制对象
	 * @param image   精灵图片
	 * @param frameIndex 第几个
	 * @param width   帧宽度
	 * @param height  帧高度
	 * @param x       底部中点X坐标
	 * @param y       底部中点Y坐标
	 */
	public static void drawSpriteCentered(final Graphics g, final Image image, final int frameIndex, final int width, final int height, final int x, final int y) {
		// (x, y) is the bottom centre, so the box starts half a width left and one height up. E.g.
		// width 20, height 30 at (100, 200): clip (90, 170, 20, 30).
		g.setClip(x - (width >> 1), y - height, width, height);
		g.drawImage(image, x - (width >> 1) - frameIndex * width, y - height, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Screen.width, Screen.height);
	}
}
