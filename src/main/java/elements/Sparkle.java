/*
 * Animates one small particle that moves on each step and is drawn as a pixel pattern that grows
 * and then shrinks. advance sets a velocity from type, where 1 to 8 are the eight compass
 * directions with speed applied on each moving axis. It then adds a per-type drift of step % 3 + 2
 * pixels and moves frameIndex up to 5 and back down to 0. drawSparkle chooses one of five patterns
 * by frameIndex, using the five colours. A type outside 1 to 8 gets no drift and keeps its last
 * velocity, which starts at zero.
 */
package elements;

import javax.microedition.lcdui.Graphics;

import tools.Draw;

/**
 * 闪光效果类，用于在游戏中创建视觉效果
 */
public final class Sparkle extends ListNode {
    /** 闪光X方向速度 */
    public int velocityX = 0;
    /** 闪光Y方向速度 */
    public int velocityY = 0;
    /** 闪光X坐标 */
    public int x = 0;
    /** 闪光Y坐标 */
    public int y = 0;
    /** 闪光动画帧索引 */
    public int frameIndex = 0;
    /** 闪光移动速度 */
    public int speed = 0;
    /** 闪光是否正在消失 */
    public boolean fading = false;
    /** 闪光类型 */
    public int type = 0;
    /** 预定义颜色数组 */
    public int[] colors = new int[]{ 16736840, 12591104, 16777142, 16174130, 16777215 };
    
    /**
     * 构造函数
     * @param x 初始X坐标
     * @param y 初始Y坐标
     * @param type 闪光类型
     * @param speed 移动速度
     */
    public Sparkle(int x, int y, int type, int speed) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.fading = false;
        // frameIndex starts from Draw.randomInt(2, 4) rather than 0, and fading starts false, so
        // the first steps grow the pattern.
        this.frameIndex = Draw.randomInt(2, 4);
        this.speed = speed;
    }
    
    /**
     * 更新闪光状态
     * @param step 步进值
     */
    public final void advance(int step) {
        // Velocity is recomputed on every step, so a change to type or speed takes effect on the
        // next advance.
        computeVelocity();
        
        // 更新位置
        this.x += this.velocityX;
        // Worked step for type 3, speed 2, step 7: the velocity (2, 0) moves x by 2, then a drift
        // of 7 % 3 + 2 = 3 moves y down by 3. Drift is 2 to 4 for non-negative steps. A negative
        // step gives 0 to 2, because Java's % keeps the sign (-1 % 3 + 2 = 1).
        this.y += this.velocityY;
        
        // 根据步进进行额外移动
        moveByType(step % 3 + 2);
        
        // 更新动画帧
        if (this.fading) {
            // Once fading, frames count down and stop at 0, which drawSparkle leaves blank.
            // Nothing in this class removes the sparkle.
            this.frameIndex--;
            if (this.frameIndex <= 0) {
                this.frameIndex = 0;
            }
        } else {
            // Starting at 3, frames run 4, 5, 5, 4, 3, 2, 1, 0. The step that would reach 6 is
            // held at 5 and starts fading, so frame 5 shows for two steps.
            this.frameIndex++;
            if (this.frameIndex > 5) {
                this.frameIndex = 5;
                this.fading = true;
            }
        }
    }
    
    /**
     * 根据闪光类型计算速度
     */
    private void computeVelocity() {
        // Type numbers go clockwise from up. Diagonal types move the full speed on both x and y.
        switch (this.type) {
            case 1: // 上
                this.velocityX = 0;
                this.velocityY = -this.speed;
                break;
            case 2: // 右上
                this.velocityX = this.speed;
                this.velocityY = -this.speed;
                break;
            case 3: // 右
                this.velocityX = this.speed;
                this.velocityY = 0;
                break;
            case 4: // 右下
                this.velocityX = this.speed;
                this.velocityY = this.speed;
                break;
            case 5: // 下
                this.velocityX = 0;
                this.velocityY = this.speed;
                break;
            case 6: // 左下
                this.velocityX = -this.speed;
                this.velocityY = this.speed;
                break;
            case 7: // 左
                this.velocityX = -this.speed;
                this.velocityY = 0;
                break;
            case 8: // 左上
                this.velocityX = -this.speed;
                this.velocityY = -this.speed;
                break;
        }
    }
    
    /**
     * 根据闪光类型进行额外移动
     * @param step 步进值
     */
    private void moveByType(int step) {
        // Drift by type: 1 moves further up, 2 and 3 move down, 4, 5 and 8 move left, and 6 and 7
        // move up.
        switch (this.type) {
            case 1:
                this.y -= step;
                break;
            case 2:
                this.y += step;
                break;
            case 3:
                this.y += step;
                break;
            case 4:
                this.x -= step;
                break;
            case 5:
                this.x -= step;
                break;
            case 6:
                this.y -= step;
                break;
            case 7:
                this.y -= step;
                break;
            case 8:
                this.x -= step;
                break;
        }
    }
    
    /**
     * 绘制闪光效果
     * @param graphics 图形上下文
     */
    public final void drawSparkle(Graphics graphics) {
        // Each drawLine with equal endpoints plots a single pixel. Any frameIndex other than 1 to
        // 5, including 0, draws nothing.
        switch (this.frameIndex) {
            case 1: // 第1帧：单个像素
                graphics.setColor(this.colors[0]);
                graphics.drawLine(this.x, this.y, this.x, this.y);
                break;
                
            case 2: // 第2帧
                // Frame 2 fills the square from (x, y) to (x + 1, y + 1), with the anti-diagonal
                // in colors[0] and the main diagonal in colors[1].
                graphics.setColor(this.colors[0]);
                graphics.drawLine(this.x + 1, this.y, this.x + 1, this.y);
                graphics.drawLine(this.x, this.y + 1, this.x, this.y + 1);
                
                graphics.setColor(this.colors[1]);
                graphics.drawLine(this.x, this.y, this.x, this.y);
                graphics.drawLine(this.x + 1, this.y + 1, this.x + 1, this.y + 1);
                break;
                
            case 3: // 第3帧
                // Frame 3 is a plus: the centre in colors[2] and its four neighbours in colors[0].
                graphics.setColor(this.colors[2]);
                graphics.drawLine(this.x, this.y, this.x, this.y);
                
                graphics.setColor(this.colors[0]);
                graphics.drawLine(this.x, this.y - 1, this.x, this.y - 1);
                graphics.drawLine(this.x, this.y + 1, this.x, this.y + 1);
                graphics.drawLine(this.x - 1, this.y, this.x - 1, this.y);
                graphics.drawLine(this.x + 1, this.y, this.x + 1, this.y);
                break;
                
            case 4: // 第4帧
                graphics.setColor(this.colors[2]);
                graphics.drawLine(this.x + 1, this.y, this.x + 1, this.y);
                graphics.drawLine(this.x, this.y + 1, this.x, this.y + 1);
                
                graphics.setColor(this.colors[3]);
                graphics.drawLine(this.x, this.y, this.x, this.y);
                graphics.drawLine(this.x + 1, this.y + 1, this.x + 1, this.y + 1);
                
                graphics.setColor(this.colors[1]);
                // These two calls each cover two pixels, (x, y) to (x, y - 1) and (x, y) to (x -
                // 1, y). The centre pixel drawn just before in colors[3] therefore ends up in
                // colors[1].
                graphics.drawLine(this.x, this.y, this.x, this.y - 1);
                graphics.drawLine(this.x, this.y, this.x - 1, this.y);
                
                graphics.drawLine(this.x + 2, this.y + 1, this.x + 2, this.y + 1);
                graphics.drawLine(this.x + 1, this.y + 2, this.x + 1, this.y + 2);
                
                graphics.setColor(this.colors[0]);
                graphics.drawLine(this.x - 1, this.y + 1, this.x - 1, this.y + 1);
                graphics.drawLine(this.x, this.y + 2, this.x, this.y + 2);
                graphics.drawLine(this.x + 1, this.y - 1, this.x + 1, this.y - 1);
                
                graphics.drawLine(this.x + 2, this.y, this.x + 2, this.y);
                break;
                
            case 5: // 第5帧(最大效果)
                // Frame 5 layers outward from the centre. The centre is in colors[4], its four
                // neighbours in colors[2] and the diagonals in colors[3]. The eight knight-move
                // pixels are in colors[1], and the four pixels two steps away on each axis are in
                // colors[0].
                graphics.setColor(this.colors[4]);
                graphics.drawLine(this.x, this.y, this.x, this.y);
                
                graphics.setColor(this.colors[2]);
                graphics.drawLine(this.x, this.y - 1, this.x, this.y - 1);
                graphics.drawLine(this.x, this.y + 1, this.x, this.y + 1);
                graphics.drawLine(this.x - 1, this.y, this.x - 1, this.y);
                graphics.drawLine(this.x + 1, this.y, this.x + 1, this.y);
                
                graphics.setColor(this.colors[3]);
                graphics.drawLine(this.x - 1, this.y - 1, this.x - 1, this.y - 1);
                graphics.drawLine(this.x + 1, this.y - 1, this.x + 1, this.y - 1);
                graphics.drawLine(this.x - 1, this.y + 1, this.x - 1, this.y + 1);
                graphics.drawLine(this.x + 1, this.y + 1, this.x + 1, this.y + 1);
                
                graphics.setColor(this.colors[1]);
                graphics.drawLine(this.x - 1, this.y - 2, this.x - 1, this.y - 2);
                graphics.drawLine(this.x + 1, this.y - 2, this.x + 1, this.y - 2);
                graphics.drawLine(this.x - 2, this.y - 1, this.x - 2, this.y - 1);
                graphics.drawLine(this.x + 2, this.y - 1, this.x + 2, this.y - 1);
                graphics.drawLine(this.x - 2, this.y + 1, this.x - 2, this.y + 1);
                graphics.drawLine(this.x + 2, this.y + 1, this.x + 2, this.y + 1);
                graphics.drawLine(this.x - 1, this.y + 2, this.x - 1, this.y + 2);
                graphics.drawLine(this.x + 1, this.y + 2, this.x + 1, this.y + 2);
                
                graphics.setColor(this.colors[0]);
                graphics.drawLine(this.x - 2, this.y, this.x - 2, this.y);
                graphics.drawLine(this.x + 2, this.y, this.x + 2, this.y);
                graphics.drawLine(this.x, this.y - 2, this.x, this.y - 2);
                graphics.drawLine(this.x, this.y + 2, this.x, this.y + 2);
                break;
        }
    }
}
