package elements;

/**
 * 单向链表节点，FloatingText、Sparkle、Entity 的基类
 */
public class ListNode {
    /** 下一个节点 */
    public ListNode next;
}
