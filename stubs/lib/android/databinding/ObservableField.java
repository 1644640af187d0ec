// Stand-in for the data binding runtime (com.android.databinding:library), which no registry serves.
package android.databinding;

/** A value whose callbacks hear of each change. */
public class ObservableField<T> extends BaseObservable {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value && (value == null || !value.equals(this.value))) {
            this.value = value;
            notifyChange();
        }
    }
}
