/*
 * Buffers at most one element: an offer hands the element to a waiting receiver when nothing is
 * stored, and otherwise overwrites the stored value, while a poll takes that value and leaves the
 * slot empty. Every read and write of the stored value happens under one lock, and a replaced
 * value goes to the undelivered-element callback when one was given.
 */
package channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.internal.OnUndeliveredElementKt;
import kotlinx.coroutines.internal.UndeliveredElementException;

import java.util.concurrent.locks.ReentrantLock;

public class ConflatedChannel<E> extends AbstractChannel<E> {

    public ConflatedChannel(final Function1<? super E, Unit> onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    /**
     * Guards value and the receiver handoff; enqueue takes it too, so queueing a sender never
     * overlaps an offer or a poll.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Last offered element not yet taken, or the EMPTY sentinel when nothing is buffered.
     */
    public Object value = ChannelSentinels.EMPTY;

    @Override
    public final boolean isBufferAlwaysEmpty() {
        return false;
    }

    @Override
    public final boolean isBufferEmpty() {
        lock.lock();
        try {
            return value == ChannelSentinels.EMPTY;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String getBufferDescription() {
        lock.lock();
        try {
            return "(value=" + value + ')';
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean enqueue(final SendElement<? super E> element) {
        lock.lock();
        try {
            return super.enqueue(element);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object offerInternal(final E element) {
        Sender<E> receive;
        lock.lock();
        // Reaching the end of this block means a receiver accepted the element; its resume runs
        // after the lock is released.
        resumed: {
            try {
                Closed<?> closed = getClosedForSend();
                if (closed != null) return closed;
                noReceiver: {
                    // With a stored value the new element simply replaces it; otherwise receivers
                    // are tried in order, skipping any whose tryResume returns null.
                    if (value == ChannelSentinels.EMPTY) {
                        do {
                            receive = takeFirstReceiver();
                            if (receive == null) break noReceiver;
                            if (receive instanceof Closed) return receive;
                        } while (receive.tryResume(element, null) == null);
                        break resumed;
                    }
                }
                // no receiver took the element: keep it as the conflated value
                UndeliveredElementException ex = setValue(element);
                // A callback failure for the replaced element is thrown after value already holds
                // the new one, so with a stored and b offered, b stays stored.
                if (ex == null) {
                    return ChannelSentinels.OFFER_SUCCESS;
                } else {
                    throw ex;
                }
            } finally {
                lock.unlock();
            }
        }
        receive.resumeWith(element);
        return receive.getPendingElement();
    }

    /**
     * Sets the value and returns an exception if the original value was non-empty and onUndeliveredElement was specified.
     */
    public final UndeliveredElementException setValue(Object element) {
        UndeliveredElementException ex = null;
        Object oldValue = value;
        if (oldValue != ChannelSentinels.EMPTY && onUndeliveredElement != null) {
            ex = OnUndeliveredElementKt.callUndeliveredElementCatchingException(onUndeliveredElement, (E) oldValue, null);
        }
        value = element;
        return ex;
    }

    @Override
    public Object pollInternal() {
        Object result;
        lock.lock();
        try {
            result = value;
            if (result == ChannelSentinels.EMPTY) {
                Closed<?> closed = getClosedForSend();
                return closed == null ? ChannelSentinels.POLL_FAILED : closed;
            }
            // Clearing the slot under the lock hands each stored element to one poll only.
            value = ChannelSentinels.EMPTY;
        } finally {
            lock.unlock();
        }
        return result;
    }
}
