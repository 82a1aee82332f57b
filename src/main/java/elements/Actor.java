package elements;

/**
 * 游戏角色/精灵基类。
 * 封装位置、尺寸以及活跃状态等通用属性。
 */
public abstract class Actor extends Entity {

    public int x = 0;           // 当前 X 坐标
    public int y = 0;           // 当前 Y 坐标
    public int prevX = 0;       // 上一次的 X 坐标
    public int prevY = 0;       // 上一次的 Y 坐标
    public int originX = 0;     // 原始 X 坐标
    public int originY = 0;     // 原始 Y 坐标
    public int width = 0;       // 宽度
    public int height = 0;      // 高度
    boolean active = true;      // 活跃状态

    /**
     * 构造函数：设置初始尺寸。
     *
     * @param width    初始宽度
     * @param height   初始高度
     */
    Actor(int width, int height) {
        // Negative sizes throw IllegalArgumentException here, so a subclass is never constructed
        // with a negative width or height.
        setWidth(width);
        setHeight(height);
    }

    /**
     * 绝对定位：同时更新当前位置和原始位置
     *
     * @param x 目标 X 坐标
     * @param y 目标 Y 坐标
     */
    public final void setPosition(int x, int y) {
        // Placing the actor resets the previous and origin positions too, so movement deltas
        // computed from prev start at zero after a teleport.
        this.x = x;
        this.y = y;
        this.prevX = x;
        this.prevY = y;
        this.originX = x;
        this.originY = y;
    }

    /**
     * 相对移动
     *
     * @param dx X 方向偏移量
     * @param dy Y 方向偏移量
     */
    public final void move(int dx, int dy) {
        // Only the current position changes here; prevX/prevY and the origin keep their old
        // values, so callers can still compute displacement from them.
        this.x += dx;
        this.y += dy;
    }

    /**
     * 设置宽度
     * @param w 宽度，不可为负
     */
    final void setWidth(int w) {
        if (w < 0) {
            throw new IllegalArgumentException();
        }
        this.width = w;
    }

    /**
     * 设置高度
     * @param h 高度，不可为负
     */
    final void setHeight(int h) {
        if (h < 0) {
            throw new IllegalArgumentException();
        }
        this.height = h;
    }
}
