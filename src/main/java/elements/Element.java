/*
 * Each object is used in one of two modes fixed by its constructor. A particle is advanced by
 * update and drawn with a given colour; a sparkle is advanced by tick and drawn in a fixed colour.
 * Either mode sets state to 0 when finished, which callers can poll to drop it.
 */
package elements;

import javax.microedition.lcdui.Graphics;

/**
 * HUD 粒子/火花：上升的小点（药水、魔法）或升级时的黄色火花
 */
public class Element {
    /** 1 存活（绘制），0 结束 */
    public int state = 1;
    /** 等待帧数 */
    private int wait;
    /** 粒子每帧上升像素 / 火花剩余帧数 */
    private int life;
    private int x;
    private int y;
    /** 粒子最大上升距离 */
    private int maxRise;
    /** 已上升距离 */
    private int risen;
    /** 粒子大小 / 火花类型 */
    private int variant;

    /** 粒子 */
    public Element(int wait, int life, int x, int y, int a, int maxRise, int c, int variant) {
        this.wait = wait;
        this.life = life;
        this.x = x;
        this.y = y;
        this.maxRise = maxRise;
        this.variant = variant;
    }

    /** 火花 */
    public Element(int variant, int life, int x, int y, int a, int b, int type) {
        this.life = life;
        this.x = x;
        this.y = y;
        this.variant = type;
    }

    /** 粒子更新：等待后上升，升满后结束 */
    public void update() {
        if (wait > 0) {
            wait--;
        } else {
            // Here life is the rise per frame. With life 3 and maxRise 10, risen goes 3, 6, 9, 12,
            // so the particle ends on its fourth moving frame.
            risen += life;
            if (risen >= maxRise) {
                state = 0;
            }
        }
    }

    /** 绘制粒子 */
    public void draw(Graphics g, int rgb) {
        if (wait <= 0) {
            g.setColor(rgb);
            // Drawn 40 pixels below y at first, so it climbs from y+40 toward y as risen grows.
            g.fillRect(x, y + 40 - risen, variant + 1, variant + 1);
        }
    }

    /** 火花更新：上移一像素，寿命到后结束 */
    public void tick() {
        y -= 1;
        life--;
        if (life <= 0) {
            state = 0;
        }
    }

    /** 绘制火花 */
    public void draw(Graphics g) {
        g.setColor(0xFFEE00);
        g.fillRect(x, y, 1, variant + 1);
    }
}
