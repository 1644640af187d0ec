/*
 * Bindable model grouping ten numbered results: thirteen string holders and six Boolean holders,
 * all final so data binding keeps observing the same objects while set() changes their values.
 * Results 3, 4 and 6 to 9 each carry a Checked flag, and results 2, 5 and 10 each carry an Info
 * string.
 */
package app.model;

/**
 * Bindable holder for nineteen form values, one ObservableField per field.
 */
public class PrimaryForm {

    /**
     * Plain result strings are stored exactly as passed, so a null argument leaves the holder
     * empty.
     */
    public final android.databinding.ObservableField<String> result1 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result2 = new android.databinding.ObservableField<>();
    /**
     * Each Info string sits right after the result it belongs to, result2Info after result2,
     * result5Info after result5 and result10Info after result10, and the constructor takes it in
     * the same spot.
     */
    public final android.databinding.ObservableField<String> result2Info = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result3 = new android.databinding.ObservableField<>();
    /**
     * Checked holders are filled from primitive booleans, so after construction they are never
     * null, unlike the string holders.
     */
    public final android.databinding.ObservableField<Boolean> result3Checked = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result4 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> result4Checked = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result5 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result5Info = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result6 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> result6Checked = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result7 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> result7Checked = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result8 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> result8Checked = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result9 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> result9Checked = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result10 = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> result10Info = new android.databinding.ObservableField<>();

    /**
     * The arguments follow field order. The ...Checked ones take booleans and the rest take
     * strings, so reordering the arguments changes which field gets which value.
     */
    public PrimaryForm(String result1, String result2, String result2Info, String result3,
                       boolean result3Checked, String result4, boolean result4Checked, String result5,
                       String result5Info, String result6, boolean result6Checked, String result7, boolean result7Checked,
                       String result8, boolean result8Checked, String result9, boolean result9Checked, String result10,
                       String result10Info) {
        // Each set() notifies registered callbacks, but nothing can have registered on these new
        // holders yet, so during construction these calls only store values.
        this.result1.set(result1);
        this.result2.set(result2);
        this.result2Info.set(result2Info);
        this.result3.set(result3);
        // Example: with arguments ("a", "b", "c", "d", true, ...), result3 becomes "d" and
        // result3Checked becomes true.
        this.result3Checked.set(result3Checked);
        this.result4.set(result4);
        this.result4Checked.set(result4Checked);
        this.result5.set(result5);
        this.result5Info.set(result5Info);
        this.result6.set(result6);
        this.result6Checked.set(result6Checked);
        this.result7.set(result7);
        this.result7Checked.set(result7Checked);
        this.result8.set(result8);
        this.result8Checked.set(result8Checked);
        this.result9.set(result9);
        this.result9Checked.set(result9Checked);
        this.result10.set(result10);
        this.result10Info.set(result10Info);
    }

}
