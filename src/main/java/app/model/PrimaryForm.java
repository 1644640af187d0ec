package app.model;

/**
 * Bindable holder for nineteen form values, one i_2 per field.
 */
public class PrimaryForm {

    public final android.databinding.i_2 fieldA = new android.databinding.i_2();
    public final android.databinding.i_2 fieldB = new android.databinding.i_2();
    public final android.databinding.i_2 fieldC = new android.databinding.i_2();
    public final android.databinding.i_2 fieldD = new android.databinding.i_2();
    public final android.databinding.i_2 fieldE = new android.databinding.i_2();
    public final android.databinding.i_2 fieldF = new android.databinding.i_2();
    public final android.databinding.i_2 fieldG = new android.databinding.i_2();
    public final android.databinding.i_2 fieldH = new android.databinding.i_2();
    public final android.databinding.i_2 fieldI = new android.databinding.i_2();
    public final android.databinding.i_2 fieldJ = new android.databinding.i_2();
    public final android.databinding.i_2 fieldK = new android.databinding.i_2();
    public final android.databinding.i_2 fieldL = new android.databinding.i_2();
    public final android.databinding.i_2 fieldM = new android.databinding.i_2();
    public final android.databinding.i_2 fieldN = new android.databinding.i_2();
    public final android.databinding.i_2 fieldO = new android.databinding.i_2();
    public final android.databinding.i_2 fieldP = new android.databinding.i_2();
    public final android.databinding.i_2 fieldQ = new android.databinding.i_2();
    public final android.databinding.i_2 fieldR = new android.databinding.i_2();
    public final android.databinding.i_2 fieldS = new android.databinding.i_2();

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
        this.fieldA.f(fieldA);
        this.fieldB.f(fieldB);
        this.fieldC.f(fieldC);
        this.fieldD.f(fieldD);
        this.fieldE.f(fieldE);
        this.fieldF.f(fieldF);
        this.fieldG.f(fieldG);
        this.fieldH.f(fieldH);
        this.fieldI.f(fieldI);
        this.fieldJ.f(fieldJ);
        this.fieldK.f(fieldK);
        this.fieldL.f(fieldL);
        this.fieldM.f(fieldM);
        this.fieldN.f(fieldN);
        this.fieldO.f(fieldO);
        this.fieldP.f(fieldP);
        this.fieldQ.f(fieldQ);
        this.fieldR.f(fieldR);
        this.fieldS.f(fieldS);
    }

}
