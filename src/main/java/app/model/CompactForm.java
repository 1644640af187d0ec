/*
 * Bindable model whose fields are final ObservableField holders, so a bound view keeps the same
 * holder while set() replaces its value.
 */
package app.model;

/**
 * Seven string values, assigned in the order written.
 */
public class CompactForm {

    public final android.databinding.ObservableField<String> totalPrice = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> price1 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> price2 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> price3 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> price3Choose = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> price4 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> price4Choose = new android.databinding.ObservableField<>();

    /**
     * Each argument goes to the field of the same name. The two ...Choose values follow price3 and
     * price4, so swapping positional arguments silently shifts values. Nulls are stored as given.
     */
    public CompactForm(String totalPrice, String price1, String price2,
                       String price3, String price3Choose, String price4,
                       String price4Choose) {
        this.totalPrice.set(totalPrice);
        this.price1.set(price1);
        this.price2.set(price2);
        this.price3.set(price3);
        this.price3Choose.set(price3Choose);
        this.price4.set(price4);
        this.price4Choose.set(price4Choose);
    }
}
