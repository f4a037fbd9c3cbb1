package channel;

import i8.b0_2;

public interface Sender<E> {

    void resumeWith(E value);

    /**
     * Returns null when the element is not taken.
     */
    b0_2 tryResume(E value, i8.o_2.b_2 idempotent);

    /**
     * After resumeWith, this is what offerInternal returns as the offer's result.
     */
    Object getPendingElement();

}
