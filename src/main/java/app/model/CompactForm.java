package app.model;

/**
 * Seven string values, assigned in the order A to G.
 */
public class CompactForm {

    public final android.databinding.ObservableField<String> fieldA = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldB = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldC = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldD = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldE = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldF = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldG = new android.databinding.ObservableField<>();

    public CompactForm(String fieldA, String fieldB, String fieldC,
                       String fieldD, String fieldE, String fieldF,
                       String fieldG) {
        this.fieldA.set(fieldA);
        this.fieldB.set(fieldB);
        this.fieldC.set(fieldC);
        this.fieldD.set(fieldD);
        this.fieldE.set(fieldE);
        this.fieldF.set(fieldF);
        this.fieldG.set(fieldG);
    }
}
