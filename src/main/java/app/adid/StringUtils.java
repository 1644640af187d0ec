package app.adid;

public abstract class StringUtils {

    /**
     * True for null and for the empty string; blank text counts as not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
