package app.model;

/**
 * Seven string values, assigned in the order A to G.
 */
public class CompactForm {

    public final android.databinding.i_2 fieldA = new android.databinding.i_2();
    public final android.databinding.i_2 fieldB = new android.databinding.i_2();
    public final android.databinding.i_2 fieldC = new android.databinding.i_2();
    public final android.databinding.i_2 fieldD = new android.databinding.i_2();
    public final android.databinding.i_2 fieldE = new android.databinding.i_2();
    public final android.databinding.i_2 fieldF = new android.databinding.i_2();
    public final android.databinding.i_2 fieldG = new android.databinding.i_2();

    public CompactForm(String fieldA, String fieldB, String fieldC,
                       String fieldD, String fieldE, String fieldF,
                       String fieldG) {
        this.fieldA.f(fieldA);
        this.fieldB.f(fieldB);
        this.fieldC.f(fieldC);
        this.fieldD.f(fieldD);
        this.fieldE.f(fieldE);
        this.fieldF.f(fieldF);
        this.fieldG.f(fieldG);
    }
}
