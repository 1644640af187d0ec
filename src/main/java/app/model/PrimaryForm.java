package app.model;

/**
 * Bindable holder for nineteen form values, one ObservableField per field.
 */
public class PrimaryForm {

    public final android.databinding.ObservableField<String> fieldA = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldB = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldC = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldD = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> fieldE = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldF = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> fieldG = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldH = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldI = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldJ = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> fieldK = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldL = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> fieldM = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldN = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> fieldO = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldP = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<Boolean> fieldQ = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldR = new android.databinding.ObservableField<>();
    public final android.databinding.ObservableField<String> fieldS = new android.databinding.ObservableField<>();

    /**
     * The arguments follow field order A to S. E, G, K, M, O and Q take booleans and the rest take
     * strings, so reordering the arguments changes which field gets which value.
     */
    public PrimaryForm(String fieldA, String fieldB, String fieldC, String fieldD,
                       boolean fieldE, String fieldF, boolean fieldG, String fieldH,
                       String fieldI, String fieldJ, boolean fieldK, String fieldL, boolean fieldM,
                       String fieldN, boolean fieldO, String fieldP, boolean fieldQ, String fieldR,
                       String fieldS) {
        // The parameters shadow the fields, so the "this." prefix is needed to reach the field
        // rather than the String argument.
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
        this.fieldK.set(fieldK);
        this.fieldL.set(fieldL);
        this.fieldM.set(fieldM);
        this.fieldN.set(fieldN);
        this.fieldO.set(fieldO);
        this.fieldP.set(fieldP);
        this.fieldQ.set(fieldQ);
        this.fieldR.set(fieldR);
        this.fieldS.set(fieldS);
    }

}
