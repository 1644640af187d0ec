package app.transition;

import android.support.transition.k_2;

/**
 * Adds three child transitions in the constructor, so every instance is fully set up before it is
 * used.
 */
public class ChainedTransition extends k_2 {

    /**
     * Standard constructor.
     */
    public ChainedTransition() {
        setupTransitions();
    }

    /**
     * Setup the individual transitions of the chained transition.
     */
    private void setupTransitions() {
        // Must run before the children are added.
        k0(1);
        // Children are added in the order written: c_2(2), then b_2, then c_2(1).
        d0(new android.support.transition.c_2(2))
                .d0(new android.support.transition.b_2())
                .d0(new android.support.transition.c_2(1));
    }
}
