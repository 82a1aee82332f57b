/*
 * Keeps effect nodes in insertion order in a singly linked chain hung off head; add walks to the
 * tail on every call.
 */
package elements;

/**
 * 单向链表，存放特效、飘字和投射物
 */
public class EffectList {
    /** 链表头 */
    public ListNode head;

    /** 追加到链表尾 */
    public void add(ListNode n) {
        // Cleared so that a node reused from another chain does not drag its old successors along.
        n.next = null;
        if (head == null) {
            head = n;
            return;
        }
        ListNode last = head;
        while (last.next != null) {
            last = last.next;
        }
        last.next = n;
    }

    /** 移出链表（不在链表中则忽略，不清除 n.next） */
    public void remove(ListNode n) {
        // Because n.next survives removal, a loop holding n can still step on to the following
        // node.
        if (head == n) {
            head = n.next;
            return;
        }
        for (ListNode p = head; p != null; p = p.next) {
            if (p.next == n) {
                p.next = n.next;
                return;
            }
        }
    }

    /** 清空 */
    public void clear() {
        head = null;
    }
}
