/*
 * Exercises conflated, rendezvous and unlimited channels from plain threads. The tests check what
 * offer and poll return, how a receiver blocked in receive gets an element, and how close wakes
 * receivers and stops senders. Blocking receives run in FutureTask threads. The tests wait until
 * the channel's queue is non-empty, so that a following offer meets a parked receiver instead of
 * racing it.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlinx.coroutines.channels.ClosedReceiveChannelException;
import kotlinx.coroutines.channels.ClosedSendChannelException;
import org.junit.Test;

public class ChannelsTest {

    /** A thread waiting in receive, started once it stands in the channel's queue. */
    private static <E> FutureTask<E> waitingReceiver(AbstractChannel<E> channel) throws InterruptedException {
        FutureTask<E> receiver = new FutureTask<>(channel::receive);
        // Receive blocks, so it needs its own thread. The caller then polls every millisecond
        // until channel.queue holds an entry, which is taken as the sign that the receiver is
        // parked.
        new Thread(receiver).start();
        while (channel.queue.isEmpty()) Thread.sleep(1);
        return receiver;
    }

    @Test
    public void conflatedKeepsOnlyTheLatestAndHandsReplacedOnesOn() throws Exception {
        List<Integer> undelivered = new ArrayList<>();
        // The callback gets each element that is dropped without delivery. Here it records them,
        // and returning Unit.INSTANCE satisfies the Kotlin function type.
        ConflatedChannel<Integer> channel = new ConflatedChannel<>(element -> {
            undelivered.add(element);
            return Unit.INSTANCE;
        });
        // All three offers succeed with no reader because conflation overwrites instead of
        // refusing. Poll then sees only 3, and the replaced 1 and 2 reach the callback in order.
        assertTrue(channel.offer(1) && channel.offer(2) && channel.offer(3));
        assertEquals(Integer.valueOf(3), channel.poll());
        assertNull(channel.poll());
        assertEquals(List.of(1, 2), undelivered);

        FutureTask<Integer> receiver = waitingReceiver(channel);
        // A receiver is already waiting, so 4 goes straight to it and nothing is replaced.
        assertTrue(channel.offer(4));
        assertEquals(Integer.valueOf(4), receiver.get(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2), undelivered);
    }

    @Test
    public void rendezvousOfferSucceedsOnlyToAWaitingReceiver() throws Exception {
        RendezvousChannel<String> channel = new RendezvousChannel<>(null);
        // With no receiver waiting there is nowhere for the element to go, so offer returns false.
        assertFalse(channel.offer("a"));
        FutureTask<String> receiver = waitingReceiver(channel);
        assertTrue(channel.offer("b"));
        assertEquals("b", receiver.get(5, TimeUnit.SECONDS));

        // The parked receive is expected to throw InterruptedException when interrupted. After the
        // join, no receiver may be left for the next offer to meet.
        Thread interrupted = new Thread(() -> assertThrows(InterruptedException.class, channel::receive));
        interrupted.start();
        while (channel.queue.isEmpty()) Thread.sleep(1);
        interrupted.interrupt();
        interrupted.join();
        assertFalse("an interrupted receiver takes nothing", channel.offer("c"));
    }

    @Test
    public void unlimitedKeepsEveryOfferInOrder() {
        UnlimitedChannel<String> channel = new UnlimitedChannel<>(null);
        // An unlimited channel accepts every offer and poll returns them first in, first out. An
        // empty channel polls to null instead of blocking.
        assertTrue(channel.offer("a") && channel.offer("b") && channel.offer("c"));
        assertEquals("a", channel.poll());
        assertEquals("b", channel.poll());
        assertEquals("c", channel.poll());
        assertNull(channel.poll());
    }

    @Test
    public void closeWakesReceiversStopsOffersAndKeepsBufferedElements() throws Exception {
        UnlimitedChannel<String> channel = new UnlimitedChannel<>(null);
        FutureTask<String> receiver = waitingReceiver(channel);
        IllegalStateException cause = new IllegalStateException("stopped");
        // The first close returns true. The parked receiver fails with
        // ClosedReceiveChannelException carrying this same cause, which FutureTask wraps once more
        // in ExecutionException.
        assertTrue(channel.close(cause));
        Throwable woken = assertThrows(ExecutionException.class, () -> receiver.get(5, TimeUnit.SECONDS)).getCause();
        assertTrue(woken instanceof ClosedReceiveChannelException);
        assertSame(cause, woken.getCause());
        assertThrows(ClosedSendChannelException.class, () -> channel.offer("x"));
        assertThrows(ClosedReceiveChannelException.class, channel::poll);
        // A second close returns false, whatever cause it is given.
        assertFalse(channel.close(null));

        // Close keeps buffered elements, so receive still yields them. Once emptied, a channel
        // closed with a null cause polls to null, unlike the one closed with a cause, where poll
        // threw. Receive throws in both cases.
        UnlimitedChannel<String> buffered = new UnlimitedChannel<>(null);
        buffered.offer("kept");
        buffered.close(null);
        assertThrows(ClosedSendChannelException.class, () -> buffered.offer("y"));
        assertEquals("kept", buffered.receive());
        assertNull(buffered.poll());
        assertThrows(ClosedReceiveChannelException.class, buffered::receive);

        // A conflated channel likewise keeps its single element after close.
        ConflatedChannel<String> conflated = new ConflatedChannel<>(null);
        conflated.offer("kept");
        conflated.close(null);
        assertThrows(ClosedSendChannelException.class, () -> conflated.offer("y"));
        assertEquals("kept", conflated.poll());
        assertThrows(ClosedReceiveChannelException.class, conflated::receive);
    }
}
