/*
 * Base for queued sender list nodes; its pending element defaults to the OFFER_SUCCESS sentinel,
 * and subclasses handle closing.
 */
package channel;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public abstract class SendElement<E> extends LockFreeLinkedListNode implements Sender<E> {
    @Override
    public Symbol getPendingElement() {
        return ChannelSentinels.OFFER_SUCCESS;
    }

    public abstract void resumeClosed(Closed<?> closed);

}
