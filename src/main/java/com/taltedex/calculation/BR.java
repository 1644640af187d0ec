package com.taltedex.calculation;

/** Ids of the bindable properties, as data binding generates them; 0 stands for all of them. */
public class BR {
    public static final int _all = 0;
    public static final int code1 = 1;
    public static final int code2 = 2;
    public static final int code3 = 3;
    public static final int name1 = 4;
    public static final int name2 = 5;
    public static final int name3 = 6;
    public static final int value1 = 7;
    public static final int value2 = 8;
    public static final int value3 = 9;
}
