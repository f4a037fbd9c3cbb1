package channel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.internal.LockFreeLinkedListHead;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

/**
 * Base of the channels. Its queue holds either receivers waiting for an element (SendElement) or
 * elements waiting to be received (ReceiveElement), never both, and a Closed token last once the
 * channel is closed.
 */
public abstract class AbstractChannel<E> {

    public final Function1<? super E, Unit> onUndeliveredElement;
    public final LockFreeLinkedListHead queue = new LockFreeLinkedListHead();

    public AbstractChannel(final Function1<? super E, Unit> onUndeliveredElement) {
        this.onUndeliveredElement = onUndeliveredElement;
    }

    public abstract boolean isBufferAlwaysEmpty();

    public abstract boolean isBufferEmpty();

    public String getBufferDescription() {
        return "";
    }

    /**
     * Adds a waiting receiver, unless an element waits in the queue or the buffer, or the channel
     * is closed.
     */
    public boolean enqueue(final SendElement<? super E> element) {
        return queue.addLastIfPrevAndIf(element, prev -> !(prev instanceof ReceiveElement),
                () -> isBufferAlwaysEmpty() || isBufferEmpty());
    }

    /**
     * Hands the element to the first waiting receiver: OFFER_SUCCESS, the Closed token, or
     * OFFER_FAILED when no receiver waits.
     */
    public Object offerInternal(final E element) {
        while (true) {
            Sender<E> receive = takeFirstReceiver();
            if (receive == null) return ChannelSentinels.OFFER_FAILED;
            if (receive.tryResume(element, null) != null) {
                receive.resumeWith(element);
                return receive.getPendingElement();
            }
        }
    }

    /**
     * Takes the first element waiting in the queue: the element, the Closed token, or POLL_FAILED.
     */
    public Object pollInternal() {
        while (true) {
            ReceiveElement send = (ReceiveElement) takeFirst(ReceiveElement.class);
            if (send == null) return ChannelSentinels.POLL_FAILED;
            if (send.tryResumeReceive(null) != null) {
                send.completeResumeReceive();
                return send.getReceivedValue();
            }
        }
    }

    /** The Closed token once the channel is closed, else null. */
    public Closed<?> getClosedForSend() {
        LockFreeLinkedListNode last = queue.getPrevNode();
        return last instanceof Closed ? (Closed<?>) last : null;
    }

    /** Removes and returns the first waiting receiver, or returns the Closed token; null if none. */
    @SuppressWarnings("unchecked")
    public Sender<E> takeFirstReceiver() {
        return (Sender<E>) takeFirst(Sender.class);
    }

    private LockFreeLinkedListNode takeFirst(Class<?> role) {
        while (true) {
            LockFreeLinkedListNode first = queue.getNextNode();
            if (!role.isInstance(first)) return null;
            // The Closed token stays in the queue.
            if (first instanceof Closed || first.remove()) return first;
        }
    }

    /**
     * Buffers the element last in the queue and returns null, unless a waiting receiver or the
     * Closed token stands last: then that is returned and nothing is buffered.
     */
    public Sender<?> sendBuffered(final E element) {
        Sender<?>[] last = {null};
        queue.addLastIfPrev(new Buffered<>(element), prev -> {
            last[0] = prev instanceof Sender ? (Sender<?>) prev : null;
            return last[0] == null;
        });
        return last[0];
    }

    /** True when a receiver took the element or it was buffered, false when it would have to wait. */
    public boolean offer(final E element) {
        Object result = offerInternal(element);
        if (result instanceof Closed) throw ((Closed<?>) result).getSendException();
        return result == ChannelSentinels.OFFER_SUCCESS;
    }

    /**
     * An element, or null when none waits or the channel was closed without a cause; throws once
     * it was closed with one.
     */
    @SuppressWarnings("unchecked")
    public E poll() {
        Object result = pollInternal();
        if (result == ChannelSentinels.POLL_FAILED) return null;
        if (result instanceof Closed) {
            Closed<?> closed = (Closed<?>) result;
            if (closed.closeCause == null) return null;
            throw closed.getReceiveException();
        }
        return (E) result;
    }

    /** Waits for an element; throws once the channel is closed and empty. */
    @SuppressWarnings("unchecked")
    public E receive() throws InterruptedException {
        Waiter<E> waiter = new Waiter<>();
        while (true) {
            Object result = pollInternal();
            if (result instanceof Closed) throw ((Closed<?>) result).getReceiveException();
            if (result != ChannelSentinels.POLL_FAILED) return (E) result;
            if (enqueue(waiter)) return waiter.await();
        }
    }

    /**
     * Closes the channel: waiting receivers wake with the close exception, offers throw, and
     * elements already buffered can still be taken. False when it was closed already.
     */
    public boolean close(final Throwable cause) {
        Closed<E> closed = new Closed<>(cause);
        if (!queue.addLastIfPrev(closed, prev -> !(prev instanceof Closed))) return false;
        while (true) {
            LockFreeLinkedListNode prev = closed.getPrevNode();
            if (!(prev instanceof SendElement)) return true;
            if (prev.remove()) ((SendElement<?>) prev).resumeClosed(closed);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + getBufferDescription();
    }

    /** An element buffered in the queue. */
    private static final class Buffered<E> extends ReceiveElement {
        private final E element;

        Buffered(E element) {
            this.element = element;
        }

        @Override
        public void resumeReceiveClosed() {
        }

        @Override
        public Symbol tryResumeReceive(LockFreeLinkedListNode.PrepareOp idempotent) {
            return ChannelSentinels.OFFER_SUCCESS;
        }

        @Override
        public Object getReceivedValue() {
            return element;
        }
    }

    /** A thread waiting in receive. */
    private static final class Waiter<E> extends SendElement<E> {
        private static final int WAITING = 0, TAKEN = 1, CANCELLED = 2;
        private final AtomicInteger state = new AtomicInteger(WAITING);
        private final CountDownLatch done = new CountDownLatch(1);
        private E value;
        private Closed<?> closed;

        @Override
        public Symbol tryResume(E value, LockFreeLinkedListNode.PrepareOp idempotent) {
            return state.compareAndSet(WAITING, TAKEN) ? ChannelSentinels.OFFER_SUCCESS : null;
        }

        @Override
        public void resumeWith(E value) {
            this.value = value;
            done.countDown();
        }

        @Override
        public void resumeClosed(Closed<?> closed) {
            if (state.compareAndSet(WAITING, TAKEN)) {
                this.closed = closed;
                done.countDown();
            }
        }

        E await() throws InterruptedException {
            try {
                done.await();
            } catch (InterruptedException e) {
                if (state.compareAndSet(WAITING, CANCELLED)) {
                    remove();
                    throw e;
                }
                // An element is being handed over already: take it, and keep the interrupt.
                while (done.getCount() > 0) Thread.onSpinWait();
                Thread.currentThread().interrupt();
            }
            if (closed != null) throw closed.getReceiveException();
            return value;
        }
    }
}
