/*
 * Contract for a party that is first tried and then resumed with a value.
 */
package channel;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public interface Sender<E> {

    void resumeWith(E value);

    Symbol tryResume(E value, LockFreeLinkedListNode.PrepareOp idempotent);

    Object getPendingElement();

}
