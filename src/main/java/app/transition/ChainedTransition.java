package app.transition;

import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.TransitionSet;

/**
 * Adds three child transitions in the constructor, so every instance is fully set up before it is
 * used.
 */
public class ChainedTransition extends TransitionSet {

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
        setOrdering(ORDERING_SEQUENTIAL);
        // Children are added in the order written: fade out, then ChangeBounds, then fade in.
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
