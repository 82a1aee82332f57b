package dialog;

/**
 * 行走命令记录：目标（"0" 为主角，否则为 NPC 名），方向（0 上 1 下 2 左 3 右），剩余/总帧数
 */
final class Inventory {
    /**
     * Compared as text, so the player is the string "0", not the number 0.
     */
    String target;
    int direction;
    int remaining;
    int total;
}
