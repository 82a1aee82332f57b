/*
 * Holds game-wide values as public static fields with no methods, so any class can read or write
 * them. In the shown code GameMIDlet writes isWide, screenVariant, hasUnderscoreTag and hasDashTag
 * from the configured size and separator. GameCanvas reads hasDashTag, soundEnabled and
 * soundManager before starting or stopping music. The values last as long as the class stays
 * loaded, and nothing here resets them.
 */
package abcd;

import tools.SoundPlayer;

/**
 * 游戏状态类，存储游戏的全局状态
 */
public final class GameState {

    // ========== 布局相关 ==========
    /**
     * 布局模式
     */
    public static int mapId = 1;

    /**
     * 布局索引
     */
    public static int entryPoint = 0;

    /**
     * 布局列数
     */
    public static int previousMapId = 1;

    // ========== 音效相关 ==========
    /**
     * 声音管理器
     */
    public static SoundPlayer soundManager = null;

    /**
     * 音效是否启用
     */
    public static boolean soundEnabled = false;

    /**
     * 震动效果是否启用
     */
    public static boolean vibrateEnabled = false;

    /**
     * 帧计数器
     */
    public static int selectedSlot = 0;

    // ========== 其他数值 ==========
    /**
     * 种子值
     */
    public static int seedValue = 0;

    static {
        byte[] reserved = new byte[] { 0, 0, 0, 0, 0, 0, 0 };
    }

    /**
     * 阈值
     */
    public static int threshold = 158;

    // ========== 屏幕相关 ==========
    /**
     * 游戏是否暂停
     */
    public static boolean paused = false;

    /**
     * 是否为宽屏设备
     */
    public static boolean isWide = false;

    /**
     * 屏幕变体类型：
     * 0 - 宽240
     * 1 - 宽176且高不超过208
     * 2 - 176x220
     * 3 - 宽208
     */
    public static byte screenVariant = 0;

    // ========== 配置标志 ==========
    /**
     * 是否启用下划线标签
     */
    public static boolean hasUnderscoreTag = false;

    /**
     * 帧号
     */
    public static int exitRow = 0;

    /**
     * 是否启用横线标签
     */
    public static boolean hasDashTag = false;
}
