package elements;

import abcd.GameState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import tools.Draw;
import tools.GameScreen;
import tools.Screen;
import tools.SpriteDraw;

/**
 * 出口标记：在带边框的区域内绘制闪烁图标和"出口"标签。
 */
public final class ExitMarker {

    /** X坐标 */
    private int x;
    /** Y坐标 */
    private int y;
    /** 宽度 */
    private int width;
    /** 高度 */
    private int height;
    /** 出口图标 */
    private Image icon;
    /** 是否可见 */
    public boolean visible;
    /** 标签X坐标 */
    private int labelX;
    /** 标签Y坐标 */
    private int labelY;
    /** 备用标签X坐标 */
    private int altLabelX;
    /** 备用标签Y坐标 */
    private int altLabelY;
    /** 图标X坐标 */
    private int iconX;
    /** 图标Y坐标 */
    private int iconY;
    /** 缩放基准宽度 */
    private int anchorWidth;
    /** 缩放基准高度 */
    private int anchorHeight;
    /** 所在场景引用 */
    public game.GameScreen gameScreen;

    /**
     * 绘制出口：仅在visible时显示(边框 + 动画标签)。
     */
    public final void paint(Graphics g) {
        // When hidden, neither the frame nor the label is drawn.
        if (visible) {
            this.drawFrame(g);
            this.drawExitLabel(g);
        }
    }

    /**
     * 绘制边框，并在屏幕右下角绘制场景图片。
     */
    private void drawFrame(Graphics g) {
        // The rectangles are nested 5, 3 and 2 pixels outside the area. The dark fill at offset 2
        // must come before the light outline at the same offset, or the fill would cover it.
        g.setColor(0);
        g.drawRect(x - 5, y - 5, width + 10, height + 10);
        g.setColor(0x9D8364);
        g.drawRect(x - 3, y - 3, width + 6, height + 6);
        g.setColor(0);
        g.fillRect(x - 2, y - 2, width + 4, height + 4);
        g.setColor(0xD2B182);
        g.drawRect(x - 2, y - 2, width + 4, height + 4);
        // The corner image is placed 29 by 15 pixels in from the bottom-right of the screen.
        SpriteDraw.drawSpriteColumn(g, gameScreen.menuScreen.images[21], 4, 29, 15, Screen.width - 29, Screen.height - 15);
    }

    /**
     * 绘制出口标签："出口"文字 + 闪烁图标。
     * <p>模式0显示一个标签，模式9/11显示两个标签，其它模式显示提示文字。</p>
     */
    private void drawExitLabel(Graphics g) {
        // Positions are measured from the inner frame corner, 2 pixels outside the area.
        int innerX = x - 2;
        int innerY = y - 2;
        int innerHeight = height + 4;
        if (GameState.mapId == 0) {
            // The icon is skipped on every eighth frame, which makes it blink.
            if (game.GameScreen.frame % 8 != 0)
                SpriteDraw.drawSpriteColumn(g, icon, 0, 20, 13,
                    innerX - 10 + scaleValue(width - 4, iconX, this.anchorWidth),
                    innerY - 6 + scaleValue(innerHeight - 8, iconY, this.anchorHeight));
            // The label is drawn every frame, so only the icon blinks.
            g.setColor(0xFFFFFF);
            g.setFont(Draw.font);
            g.drawString("出口",
                innerX + scaleValue(width - 4, labelX, this.anchorWidth) + 2,
                innerY + scaleValue(innerHeight - 8, labelY, this.anchorHeight) + 2, 0);
        } else if (GameState.mapId != 9 && GameState.mapId != 11) {
            // Layouts other than 0, 9 and 11 show a hint string instead of the exit marker.
            g.setColor(0xFFFFFF);
            g.setFont(Draw.font);
            // Anchor 17 centers the text horizontally at the top edge.
            g.drawString(GameScreen.hintMessages[0], x + 50, y + 50, 17);
        } else {
            // Layouts 9 and 11 share the blinking icon with layout 0.
            if (game.GameScreen.frame % 8 != 0)
                SpriteDraw.drawSpriteColumn(g, icon, 0, 20, 13,
                    innerX - 10 + scaleValue(width - 4, iconX, this.anchorWidth),
                    innerY - 6 + scaleValue(innerHeight - 8, iconY, this.anchorHeight));
            g.setColor(0xFFFFFF);
            g.setFont(Draw.font);
            g.drawString("出口",
                innerX + scaleValue(width - 4, labelX, this.anchorWidth) + 2,
                innerY + scaleValue(innerHeight - 8, labelY, this.anchorHeight) + 2, 0);
            // The second label uses the alternate coordinates scaled the same way.
            g.drawString("出口",
                innerX + scaleValue(width - 4, altLabelX, this.anchorWidth) + 2,
                innerY + scaleValue(innerHeight - 8, altLabelY, this.anchorHeight) + 2, 0);
        }
    }

    /**
     * 按比例换算坐标：coord * targetSize / baseSize。
     * @param targetSize 目标尺寸
     * @param coord 原始坐标
     * @param baseSize 原始基准尺寸
     * @return 换算后的整数坐标
     */
    private static int scaleValue(int targetSize, int coord, int baseSize) {
        // The long factors keep the product wide. For example, coord 50, targetSize 100 and
        // baseSize 200 give 25. With no base size (0) the coordinate is taken as it is.
        if (baseSize == 0) return coord;
        return (int) (coord * targetSize * 1000000L / (baseSize * 1000000L));
    }

    /**
     * 释放资源。
     */
    public final void release() {
        // Clearing both references lets the image and the scene be collected. After this, paint
        // must not run while the marker is visible, because drawFrame reads gameScreen.
        icon = null;
        gameScreen = null;
        System.gc();
    }
}
