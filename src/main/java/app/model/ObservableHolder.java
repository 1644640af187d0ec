/*
 * One bindable string, null until something calls value.set().
 */
package app.model;

public class ObservableHolder {

    public final android.databinding.ObservableField<String> value = new android.databinding.ObservableField<>();
}
