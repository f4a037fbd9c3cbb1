package channel;

import i8.b0_2;

public abstract class ReceiveElement extends i8.o_2 {

    public abstract void resumeReceiveClosed();
    public abstract b0_2 tryResumeReceive(i8.o_2.b_2 idempotent);
    public abstract Object getReceivedValue();
    /**
     * Does nothing unless a subclass overrides it.
     */
    public void completeResumeReceive() {}

}
