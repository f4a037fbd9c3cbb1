/*
 * Declares the callbacks that a waiting receiver node in a lock-free linked list implements so it
 * can be resumed with a value or closed.
 */
package channel;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public abstract class ReceiveElement extends LockFreeLinkedListNode {

    public abstract void resumeReceiveClosed();
    public abstract Symbol tryResumeReceive(LockFreeLinkedListNode.PrepareOp idempotent);
    public abstract Object getReceivedValue();
    public void completeResumeReceive() {}

}
