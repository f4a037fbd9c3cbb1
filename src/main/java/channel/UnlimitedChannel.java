/*
 * Offers retry until the base offer or sendBuffered accepts the element, and return either
 * OFFER_SUCCESS or a Closed result.
 */
package channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UnlimitedChannel<E> extends AbstractChannel<E> {

    public UnlimitedChannel(final Function1<? super E, Unit> onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override
    public final boolean isBufferAlwaysEmpty() {
        return true;
    }

    @Override
    public final boolean isBufferEmpty() {
        return true;
    }

    @Override
    public Object offerInternal(final E element) {
        while (true) {
            Object result = super.offerInternal(element);
            if (result == ChannelSentinels.OFFER_SUCCESS) return ChannelSentinels.OFFER_SUCCESS;
            // Any result other than success, failure or Closed is rejected with an exception.
            if (result != ChannelSentinels.OFFER_FAILED) {
                if (result instanceof Closed) return result;
                throw new IllegalStateException("Invalid offerInternal result " + result);
            }
            // A non-null result from sendBuffered that is not Closed sends the loop back to the
            // base offer.
            Sender<?> receive = sendBuffered(element);
            if (receive == null) {
                return ChannelSentinels.OFFER_SUCCESS;
            } else {
                if (receive instanceof Closed) return receive;
            }
        }
    }

}
