/*
 * Channel with no buffer: both buffer checks always report empty, and all other behaviour comes
 * from the base channel.
 */
package channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class RendezvousChannel<E> extends AbstractChannel<E> {

    public RendezvousChannel(final Function1<? super E, Unit> onUndeliveredElement) {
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

}
