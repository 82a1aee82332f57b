package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import elements.ListNode;

public final class FloatingText extends ListNode {
    public int posX; // 显示坐标
    public int posY; // 显示坐标
    /**
     * update adds to offsetY only for ages 1 to 3: 4, 7 and 8, so the text rises 19 pixels in all.
     */
    public int age = 0; // 已更新帧数
    public int value; // 显示的数值
    public int offsetY = 0; // 上漂偏移
    public int driftX = 0; // 左右偏移
    public static Image sprite = tools.Draw.loadImage("/game/shu.png"); //数字图片

    /**
     * 构造函数，初始化浮动文本
     * 
     * @param startX 初始 X 坐标
     * @param startY 初始 Y 坐标
     * @param baseValue 基础数值，不大于0时按1计
     */
    FloatingText(int startX, int startY, int baseValue) {
        this.posX = startX;
        this.posY = startY;
        this.driftX = tools.Draw.randomInt(-2, 2);
        if (baseValue <= 0) {
            baseValue = 1;
        }
        // Shown value is baseValue plus a random value from 10 to 15; baseValue 0 counts as 1,
        // giving 11 to 16.
        this.value = (baseValue + tools.Draw
                .randomInt(10,
                        15));
    }

    /**
     * 绘制数字
     */
    public final void paint(Graphics g) {
        // 数字图块宽10高16；按位数调整横向位置
        tools.Draw.drawNumber(g, sprite, 10, 16, this.posX - 4 + (tools.Draw.digitCount(this.value) - 1) * 3 + this.driftX, this.posY - 4 - this.offsetY, this.value);
    }

    /**
     * 更新浮动文本状态
     */
    public final void update() {
        // 横向偏移加倍
        this.driftX += this.driftX;
        this.age++;
        // 根据时间增加上升偏移量
        if (this.age == 1) {
            this.offsetY += 4;
        } else if (this.age == 2) {
            this.offsetY += 7;
        } else if (this.age == 3) {
            this.offsetY += 8;
        }
    }
}
