package app.model;

/**
 * Ten string values, each passed to its matching i_2 field.
 */
public class SecondaryForm {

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

    /**
     * Argument order matches field order A to J. All are strings, so swapping two arguments still
     * compiles but stores them in the wrong fields.
     */
    public SecondaryForm(String fieldA, String fieldB, String fieldC,
                         String fieldD, String fieldE, String fieldF,
                         String fieldG, String fieldH, String fieldI,
                         String fieldJ) {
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
    }
}
