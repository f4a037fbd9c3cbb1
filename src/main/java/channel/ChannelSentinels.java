package channel;

import kotlinx.coroutines.internal.Symbol;

/**
 * Markers that the channels return or store instead of an element.
 */
public final class ChannelSentinels {

    /** Nothing is buffered. */
    public static final Symbol EMPTY = new Symbol("EMPTY");
    /** The element was taken by a receiver or buffered; also the token of a successful resume. */
    public static final Symbol OFFER_SUCCESS = new Symbol("OFFER_SUCCESS");
    /** No receiver took the element. */
    public static final Symbol OFFER_FAILED = new Symbol("OFFER_FAILED");
    /** No element was there to take. */
    public static final Symbol POLL_FAILED = new Symbol("POLL_FAILED");

    private ChannelSentinels() {
    }
}
