package elements;

import javax.microedition.lcdui.Graphics;

/**
 * 可绘制的链表节点，Actor 的基类
 */
public abstract class Entity extends ListNode {
    /** 绘制 */
    public abstract void paint(Graphics g);
}
