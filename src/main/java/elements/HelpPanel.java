/*
 * Draws a full-screen help page: a cleared background, a filled title bar holding the entry of
 * tools.GameScreen.helpTitles chosen by menuType, two arrows beside the title, and a paged text
 * list below. Each call to swayArrows moves the arrow offsets one step, and the next draw reads
 * them.
 */
package elements;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 游戏帮助面板 */
public final class HelpPanel {

    /** 标题两端箭头的摆动偏移量 */
    private int leftSway = 0;
    private int rightSway = 0;
    /** 标题文字宽度 */
    private int titleWidth = 0;

    public HelpPanel() {
        resetSway();
    }

    /** 绘制帮助菜单列表 */
    public final void drawMenu(Graphics g, int menuType,
                               Vector items,
                               int startIdx, int endIdx,
                               int focusIdx, int lineH, int maxItems) {
        // The header goes first because it clears the whole screen. Type 0 passes 1 and types 1
        // and 2 pass 0 as the seventh argument to drawPagedText. Any other type draws only the
        // header.
        drawHeader(g, menuType);
        if (items != null) {
            switch (menuType) {
                case 0:
                    tools.Draw.drawPagedText(g, items, startIdx, endIdx, lineH, maxItems, 1, 13421772);
                    break;
                case 1:
                case 2:
                    tools.Draw.drawPagedText(g, items, startIdx, endIdx, lineH, maxItems, 0, 13421772);
                    break;
            }
        }
    }

    /** 绘制帮助菜单列表（备用版本） */
    public final void drawMenuAlt(Graphics g, int menuType,
                                  Vector items,
                                  int startIdx, int endIdx,
                                  int focusIdx, int lineH, int maxItems) {
        // Runs the same steps with the same arguments as drawMenu.
        drawHeader(g, menuType);
        if (items != null) {
            switch (menuType) {
                case 0:
                    tools.Draw.drawPagedText(g, items, startIdx, endIdx, lineH, maxItems, 1, 13421772);
                    break;
                case 1:
                case 2:
                    tools.Draw.drawPagedText(g, items, startIdx, endIdx, lineH, maxItems, 0, 13421772);
                    break;
            }
        }
    }

    /** 摆动标题两端的箭头 */
    public final void swayArrows() {
        // Counts 0, -1 … -5 and then back to 0: the pre-decrement from -5 gives -6, which fails
        // the bound. rightSway does the same upward from 0 to 5.
        leftSway = --leftSway < -5 ? 0 : leftSway;
        rightSway = ++rightSway > 5 ? 0 : rightSway;
    }

    /** 绘制帮助面板标题行 */
    private final void drawHeader(Graphics g, int menuType) {
        g.setColor(0);
        g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
        g.setColor(0x1E4F17);
        g.fillRect(7, 7, tools.Screen.width - 14, tools.Draw.lineHeight);
        g.setColor(0xCCCCCC);
        g.setFont(tools.Draw.font);
        // Anchor 17 is TOP|HCENTER, so the title is centered on centerX at y 10.
        g.drawString(tools.GameScreen.helpTitles[menuType], tools.Screen.centerX, 10, 17);
        // Each arrow sits 4 pixels outside half the measured title width and is centered on the
        // font line. The left arrow drifts left and the right one drifts right by up to 5 pixels.
        tools.Draw.drawArrow(g, tools.Screen.centerX - (titleWidth >> 1) - 4 + leftSway, 10 + (tools.Draw.fontHeight >> 1), 0);
        tools.Draw.drawArrow(g, tools.Screen.centerX + (titleWidth >> 1) + 4 + rightSway, 10 + (tools.Draw.fontHeight >> 1), 1);
    }

    /**
     * Zeroes both offsets and measures the width that drawHeader uses for arrow spacing. That
     * width comes from one fixed string, so the spacing does not change with menuType.
     */
    private void resetSway() {
        leftSway = 0;
        rightSway = 0;
        titleWidth = tools.Draw.stringWidth("\u6e38\u620f\u5e2e\u52a9");
    }
}
