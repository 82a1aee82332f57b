package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 2D精灵类: 单矩形帧控制的游戏对象.
 * 支持精灵表切帧(SpriteSheet), 单图动画序列, 碰撞检测.
 */
public class Sprite extends Actor {
    /** 当前显示的图素材 */
    public Image image;
    /** 精灵表管理器 (为null时使用单图模式) */
    public game.SpriteSheet frameSet = null;
    /** 当前动画ID (对应SpriteSheet中的动画索引) */
    public int animId = 0;
    /** 动画总帧数 (单图模式或动画序列长度) */
    public int frameCount = 0;
    /** 各帧的X偏移坐标 (像素, 相对于图像左上角) */
    protected int[] frameOffsetX;
    /** 各帧的Y偏移坐标 (像素, 相对于图像左上角) */
    protected int[] frameOffsetY;
    /** 每帧显示宽度 (像素) */
    protected int frameWidth;
    /** 每帧显示高度 (像素) */
    protected int frameHeight;
    /** 当前播放的动画帧索引序列 */
    protected int[] frameSequence;
    /** 当前播放到第几帧 (在frameSequence中的索引) */
    public int frameIndex;
    /** 是否使用自定义动画序列 */
    private boolean hasSequence;
    /** 碰撞矩形: [minX, minY, maxX, maxY] (相对于精灵坐标) */
    public int[] hitBox = null;
    /** 默认速度 */
    public int defaultSpeed = 12;
    public boolean paused = false;
    /** 动画阶段指针 */
    public int phase = 0;
    /** 帧号映射表: [方向][阶段] */
    public static int[][] walkFrameTable = {
        {0, 0, 1, 1, 0, 0, 2, 2},
        {3, 3, 4, 4, 3, 3, 5, 5},
        {6, 6, 7, 7, 6, 6, 8, 8},
        {9, 9, 10, 10, 9, 9, 11, 11}
    };
    /** 帧号映射表: [方向][阶段] */
    public static int[][] hurtFrameTable = {
        {0, 1, 0, 2},
        {4, 5, 4, 6},
        {8, 9, 8, 10},
        {12, 13, 12, 14}
    };
    /** 帧号映射表: [方向][阶段] */
    public static int[][] deathFrameTable = {
        {1, 2, 3, 2},
        {6, 7, 8, 7},
        {11, 12, 13, 12},
        {16, 17, 18, 17}
    };


    /** 释放所有图像引用 */
    public final void releaseResources() {
        this.image = null;
        this.frameOffsetX = null;
        this.frameOffsetY = null;
        this.frameSequence = null;
        this.hitBox = null;
    }

    /**
     * 创建新的精灵对象.
     * 支持两种模式:
     *   1. 精灵表模式: 传入SpriteSheet, 自动管理帧
     *   2. 单图模式: 传入Image+帧尺寸, 自行切帧
     * @param spriteSheet 精灵表(为null时用单图模式)
     * @param image 图素材
     * @param frameWidth 每帧宽度(像素)
     * @param frameHeight 每帧高度(像素)
     */
    public Sprite(game.SpriteSheet spriteSheet, Image image, int frameWidth, int frameHeight) {
        super(frameWidth, frameHeight);
        // 模式判断
        if (spriteSheet != null) {
            this.image = image;
            this.frameSet = spriteSheet;
        } else {
            if (image != null) {
                // Frame sizes must divide the image exactly so every cell is a whole frame.
                if (frameWidth < 1 || frameHeight < 1 ||
                    image.getWidth() % frameWidth != 0 ||
                    image.getHeight() % frameHeight != 0) {
                    throw new IllegalArgumentException();
                }
                this.setImage(image, frameWidth, frameHeight, false);
            }
        }
        // 默认: 整帧都是碰撞区域
        this.hitBox = new int[]{0, 0, frameWidth, frameHeight};
    }

    /**
     * 设置当前显示帧 (单图模式用).
     * @param frameIndex 帧索引(越界时重置为0)
     */
    public final void setFrame(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= this.frameCount) {
            this.frameIndex = 0;
        } else {
            // The modulo keeps the index within frameCount.
            this.frameIndex = (frameIndex == 0) ? 0 : (frameIndex % this.frameCount);
        }
    }

    /** 切换到下一帧: frameIndex++, loop back to 0 */
    public final void nextFrame() {
        // Loops over the sequence length, not frameCount.
        this.frameIndex = (this.frameIndex + 1) % this.frameSequence.length;
    }

    /** 获取当前动画帧在图集中的行号 (Y坐标 / 帧高度) */
    public final int getCurrentRow() {
        // Gives the sheet row of the current frame. Frame 5 at offset y 48 with frameHeight 24 is
        // row 2.
        return this.frameOffsetY[this.frameSequence[this.frameIndex]] / this.frameHeight;
    }

    @Override
    public void paint(Graphics graphics) {
        if (graphics == null) throw new NullPointerException();
        if (this.active) {
            // 只绘制当前帧, 用setClip裁剪掉其他帧
            graphics.setClip(this.x, this.y, this.frameWidth, this.frameHeight);
            // The whole image is shifted so the current frame sits at x,y, and the clip hides
            // every other frame.
            graphics.drawImage(this.image,
                this.x - this.frameOffsetX[this.frameSequence[this.frameIndex]],
                this.y - this.frameOffsetY[this.frameSequence[this.frameIndex]],
                Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 为指定动画ID设置播放帧序列.
     * 使用SpriteSheet时: 帧数取自frameSet.frameIndex[animId]
     * 无SpriteSheet时: 手动指定帧序列
     * @param frameOrder 帧序列(null=用默认0..n序列, 非null时用指定顺序)
     * @param animId 动画ID
     */
    public final void setAnimation(int[] frameOrder, int animId) {
        int total = 0;
        if (this.frameSet != null) {
            this.animId = animId;
            this.hasSequence = true;
            // In sheet mode, frameOrder is ignored. The sequence is 0..n-1, with n taken from
            // frameSet.actionFrames[animId].
            this.frameCount = this.frameSet.actionFrames[animId].length;
            this.frameSequence = new int[this.frameCount];
            for (int i = 0; i < this.frameCount; i++) {
                this.frameSequence[i] = i;
            }
            this.frameIndex = 0;
        } else if (frameOrder == null) {
            this.frameIndex = 0;
            this.hasSequence = false;
            this.frameSequence = new int[this.frameCount];
            for (int i = 0; i < this.frameCount; i++) {
                this.frameSequence[i] = i;
            }
        } else {
            // 验证帧索引合法性
            if (frameOrder.length < 1) {
                throw new IllegalArgumentException();
            }
            for (int i = 0; i < frameOrder.length; i++) {
                // Every entry must be within 0 to frameCount-1, so setImage must have run first.
                if (frameOrder[i] < 0 || frameOrder[i] >= this.frameCount) {
                    throw new ArrayIndexOutOfBoundsException();
                }
            }
            this.hasSequence = true;
            this.frameSequence = new int[frameOrder.length];
            System.arraycopy(frameOrder, 0, this.frameSequence, 0, frameOrder.length);
            this.frameIndex = 0;
        }
    }

    /**
     * 设置碰撞矩形区域 (相对于精灵坐标).
     * @param xL 左边界
     * @param yT 上边界
     * @param width 宽度
     * @param height 高度
     */
    public final void setHitBox(int xL, int yT, int width, int height) {
        this.hitBox[0] = xL;
        this.hitBox[1] = yT;
        // Right and bottom edges are stored, not width and height. xL 2 with width 20 stores 22.
        this.hitBox[2] = xL + width;
        this.hitBox[3] = yT + height;
    }

    /**
     * 判断精灵是否碰撞到地图上的指定层.
     * 只有grid值与指定value不同时才算碰撞.
     *
     * @param grid 层数据
     * @param tileWidth 瓦片宽(像素)
     * @param tileHeight 瓦片高(像素)
     * @param value 要判定的值(不碰撞的值)
     * @param dx X偏移(像素)
     * @param dy Y偏移(像素)
     * @return 碰撞的瓦片值 (0=没碰撞)
     */
    public final int findTileCollision(short[][] grid, int tileWidth, int tileHeight, int value, int dx, int dy) {
        // 碰撞矩形在地图上的格子范围
        int topRow = (this.y + dy + this.hitBox[1]) / tileHeight;
        int bottomRow = (this.y + dy + this.hitBox[3]) / tileHeight;
        int rightCol = (this.x + dx + this.hitBox[2]) / tileWidth;
        // 逐格检查
        for (int row = topRow; row <= bottomRow; row++) {
            for (int col = (this.x + dx + this.hitBox[0]) / tileWidth; col <= rightCol; col++) {
                // Returns the first cell whose value differs from value. A differing cell that
                // holds 0 gives the same result as no collision.
                if (grid[row][col] != value) {
                    return grid[row][col];
                }
            }
        }
        return 0;
    }

    /**
     * 判断本精灵是否与另一个精灵碰撞.
     * 两个精灵的hitBox矩形相交即判定碰撞.
     *
     * @param other 另一个精灵
     * @return true=碰撞
     */
    public final boolean collidesWith(Sprite other) {
        // 两个都必须处于激活状态
        if (other.active && this.active) {
            int ax1 = this.x + this.hitBox[0];
            int ax2 = this.x + this.hitBox[2];
            int ay1 = this.y + this.hitBox[1];
            int ay2 = this.y + this.hitBox[3];
            int bx1 = other.x + other.hitBox[0];
            int bx2 = other.x + other.hitBox[2];
            // 对方的Y范围上下各扩展10像素
            if (rectsOverlap(ax1, ay1, ax2, ay2, bx1, other.y + other.hitBox[1] - 10, bx2, other.y + other.hitBox[3] + 10)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 带偏移量的精灵碰撞检测.
     * 本精灵碰撞盒额外向右偏移24像素.
     *
     * @param other 另一个精灵
     * @param dx 对方的偏移X
     * @param dy 对方的偏移Y
     * @return true=碰撞
     */
    public final boolean collidesWithOffset(Sprite other, int dx, int dy) {
        if (other.active && this.active) {
            // 我方碰撞盒: 向右偏移24像素
            int selfX1 = this.x + this.hitBox[0] + 24;
            int selfX2 = this.x + this.hitBox[2] + 24;
            int selfY1 = this.y + this.hitBox[1];
            int selfY2 = this.y + this.hitBox[3];
            // 对方碰撞盒 + 传入的偏移
            int otherX1 = other.x + dx + other.hitBox[0];
            int otherX2 = other.x + dx + other.hitBox[2];
            int otherY1 = other.y + dy + other.hitBox[1];
            int otherY2 = other.y + dy + other.hitBox[3];
            if (rectsOverlap(selfX1, selfY1, selfX2, selfY2, otherX1, otherY1, otherX2, otherY2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置新的动画图素材.
     * @param image 新图素材
     * @param frameW 帧宽度
     * @param frameH 帧高度
     * @param keepFrame true=保持当前帧索引, false=重置为第0帧
     */
    public final void setImage(Image image, int frameW, int frameH, boolean keepFrame) {
        int imgW = image.getWidth();
        int imgH = image.getHeight();
        int colsPerRow = imgW / frameW;
        int rows = imgH / frameH;
        this.image = image;
        this.frameWidth = frameW;
        this.frameHeight = frameH;
        this.frameCount = colsPerRow * rows;
        // 重新计算所有帧的坐标偏移
        this.frameOffsetX = new int[this.frameCount];
        this.frameOffsetY = new int[this.frameCount];
        if (!keepFrame) {
            this.frameIndex = 0;
        }
        // A custom sequence survives image changes. Only the identity sequence is rebuilt.
        if (!this.hasSequence) {
            this.frameSequence = new int[this.frameCount];
        }
        int idx = 0;
        int dy = 0;
        // 逐行逐列生成所有帧的坐标
        while (dy < imgH) {
            int dx = 0;
            while (dx < imgW) {
                this.frameOffsetX[idx] = dx;
                this.frameOffsetY[idx] = dy;
                if (!this.hasSequence) {
                    this.frameSequence[idx] = idx;
                }
                idx++;
                dx += frameW;
            }
            dy += frameH;
        }
    }

    /**
     * 2D轴对齐矩形相交测试.
     * 两个矩形在X和Y方向的区间都重叠时相交.
     */
    private static boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        // 区间重叠条件: 两个方向上都严格重叠
        if (bx1 < ax2 && by1 < ay2 && bx2 > ax1 && by2 > ay1) {
            return true;
        }
        return false;
    }
}
