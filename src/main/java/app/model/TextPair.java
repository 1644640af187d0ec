package app.model;

/**
 * Two strings fixed at construction; despite extending BaseObservable it has no setters and never
 * notifies, so bound views see only the initial values.
 */
public class TextPair extends android.databinding.BaseObservable {

    private String first;
    private String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
