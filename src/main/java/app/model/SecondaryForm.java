/*
 * Bindable model of ten final ObservableField<String> holders, fieldA to fieldJ, so bound views
 * keep observing the same objects while their values change through set().
 */
package app.model;

/**
 * Ten string values, each passed to its matching ObservableField.
 */
public class SecondaryForm {

    public final android.databinding.ObservableField<String> fieldA = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldB = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldC = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldD = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldE = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldF = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldG = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldH = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldI = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldJ = new android.databinding.ObservableField<>();

    /**
     * Arguments map to fields by position alone, and all ten are Strings, so the compiler cannot
     * catch two swapped arguments: passing (b, a, ...) stores b in fieldA and a in fieldB.
     */
    public SecondaryForm(String fieldA, String fieldB, String fieldC,
                         String fieldD, String fieldE, String fieldF,
                         String fieldG, String fieldH, String fieldI,
                         String fieldJ) {
        // Null arguments are stored as null; set() notifies callbacks, but none can be registered
        // on these new holders yet.
        this.fieldA.set(fieldA);
        this.fieldB.set(fieldB);
        this.fieldC.set(fieldC);
        this.fieldD.set(fieldD);
        this.fieldE.set(fieldE);
        this.fieldF.set(fieldF);
        this.fieldG.set(fieldG);
        this.fieldH.set(fieldH);
        this.fieldI.set(fieldI);
        this.fieldJ.set(fieldJ);
    }
}
