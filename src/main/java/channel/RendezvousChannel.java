package channel;

/**
 * Has no buffer: every send has to meet a receiver, so the buffer is always empty.
 */
public class RendezvousChannel<E> extends AbstractChannel<E> {

    public RendezvousChannel(final u7.l_2<? super E, i7.p_2> onUndeliveredElement) {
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
