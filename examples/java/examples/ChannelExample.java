/*
 * Runs three channel kinds in turn from main and prints each result: two offers and a poll on a
 * conflated channel, a hand-over between two threads on a rendezvous channel, and a fill, close
 * and drain of an unlimited channel.
 */
package examples;

import channel.ConflatedChannel;
import channel.RendezvousChannel;
import channel.UnlimitedChannel;

import kotlin.Unit;

/**
 * The three channels from a caller's side (README): mvn -q test-compile exec:java@channel-example
 */
public class ChannelExample {

    public static void main(String[] args) throws Exception {
        // The lambda is passed as the channel's onUndeliveredElement and prints any element it is
        // handed.
        ConflatedChannel<String> latest = new ConflatedChannel<>(dropped -> {
            System.out.println("conflated: replaced " + dropped);
            return Unit.INSTANCE;
        });
        latest.offer("first");
        latest.offer("second");
        System.out.println("conflated: polled " + latest.poll());

        RendezvousChannel<String> handOver = new RendezvousChannel<>(null);
        // AbstractChannel.offer returns true only for OFFER_SUCCESS, and offerInternal gives
        // OFFER_FAILED when no receiver is queued.
        System.out.println("rendezvous: offer with nobody waiting: " + handOver.offer("early"));
        Thread receiver = new Thread(() -> {
            try {
                System.out.println("rendezvous: received " + handOver.receive());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        receiver.start();
        while (!handOver.offer("handed over")) Thread.sleep(1);
        // The loop above retries until the receiver has queued its Waiter and taken the element;
        // join then waits for the receiver's print.
        receiver.join();

        UnlimitedChannel<Integer> queue = new UnlimitedChannel<>(null);
        for (int i = 1; i <= 3; i++) queue.offer(i);
        // The channel is closed without a cause, so the drain loop below ends when poll returns
        // null rather than throwing.
        queue.close(null);
        for (Integer n; (n = queue.poll()) != null; ) System.out.println("unlimited: polled " + n);
        try {
            queue.offer(4);
        } catch (IllegalStateException closed) {
            System.out.println("unlimited: offer after close: " + closed.getMessage());
        }
    }
}
