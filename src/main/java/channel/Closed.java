package channel;

import kotlinx.coroutines.channels.ClosedReceiveChannelException;
import kotlinx.coroutines.channels.ClosedSendChannelException;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

/**
 * The close token, last in the queue once the channel is closed. An offer meets it as a receiver
 * and a poll as an element: both get the token itself back, and stay it from then on.
 */
public final class Closed<E> extends ReceiveElement implements Sender<E> {

    public final Throwable closeCause;

    public Closed(Throwable closeCause) {
        this.closeCause = closeCause;
    }

    /** What an offer throws once the channel is closed; the close cause, if any, is its cause. */
    public ClosedSendChannelException getSendException() {
        ClosedSendChannelException exception = new ClosedSendChannelException("Channel was closed");
        exception.initCause(closeCause);
        return exception;
    }

    /** What a receive throws once the channel is closed and empty. */
    public ClosedReceiveChannelException getReceiveException() {
        ClosedReceiveChannelException exception = new ClosedReceiveChannelException("Channel was closed");
        exception.initCause(closeCause);
        return exception;
    }

    @Override
    public Symbol tryResume(E value, LockFreeLinkedListNode.PrepareOp idempotent) {
        return ChannelSentinels.OFFER_SUCCESS;
    }

    @Override
    public void resumeWith(E value) {
    }

    @Override
    public Object getPendingElement() {
        return this;
    }

    @Override
    public Symbol tryResumeReceive(LockFreeLinkedListNode.PrepareOp idempotent) {
        return ChannelSentinels.OFFER_SUCCESS;
    }

    @Override
    public Object getReceivedValue() {
        return this;
    }

    @Override
    public void resumeReceiveClosed() {
    }

    @Override
    public String toString() {
        return "Closed[" + closeCause + ']';
    }
}
