package channel;

import i8.b0_2;

public abstract class SendElement<E> extends i8.o_2 implements Sender<E> {
    @Override
    public b0_2 getPendingElement() {
        return ChannelSentinels.OFFER_SUCCESS;
    }

    public abstract void resumeClosed(Closed<?> closed);

}
