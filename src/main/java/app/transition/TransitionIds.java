package app.transition;

/**
 * Resource ids used by the transitions.
 */
public abstract class TransitionIds {

    /**
     * Fixed numbers; these must match the generated resource ids or lookups by them will miss.
     */
    public static final int firstId = 2131296674;
    public static final int secondId = 2131296774;
}
