/*
 * Holds the codes, names and shown values of the three currencies as bindable properties. Each
 * setter stores its value and then raises the BR id of that same property, so the view bound to it
 * rereads the getter; pairing a setter with another property's id would refresh the wrong view.
 * The constructor raises nothing, and rate2 and rate3 are plain fields, so writing them updates no
 * view.
 */
package app.model;

import com.taltedex.calculation.BR;

/**
 * Code, name and shown value of each of the three currencies. rate2 and rate3 turn an amount of
 * currency 1 into currency 2 and 3. Each setter tells the binding of its property even when the
 * value is unchanged, so setting "" clears a view that the activity wrote directly.
 */
public class ExchangeRateData extends android.databinding.BaseObservable {

    /**
     * These have no getter and no notification, so a change here reaches a view only through a
     * later value setter.
     */
    public double rate2;
    public double rate3;

    private String code1;
    private String name1;
    private String code2;
    private String name2;
    private String code3;
    private String name3;
    private String value1;
    private String value2;
    private String value3;

    /**
     * Takes nine strings in the order code and name for currencies 1 to 3, then the three values;
     * since all the arguments share one type, swapped arguments still compile.
     */
    public ExchangeRateData(String code1, String name1, String code2, String name2, String code3,
                            String name3, String value1, String value2, String value3) {
        this.code1 = code1;
        this.name1 = name1;
        this.code2 = code2;
        this.name2 = name2;
        this.code3 = code3;
        this.name3 = name3;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
        // BR.code1 is 1; passing BR._all (0) instead would make the binding reread every property.
        notifyPropertyChanged(BR.code1);
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
        notifyPropertyChanged(BR.name1);
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
        notifyPropertyChanged(BR.code2);
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
        notifyPropertyChanged(BR.name2);
    }

    public String getCode3() {
        return code3;
    }

    public void setCode3(String code3) {
        this.code3 = code3;
        notifyPropertyChanged(BR.code3);
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
        notifyPropertyChanged(BR.name3);
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
        notifyPropertyChanged(BR.value1);
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
        notifyPropertyChanged(BR.value2);
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
        notifyPropertyChanged(BR.value3);
    }
}
