package app.model;

/**
 * Public mutable fields, all null until assigned.
 */
public class BillItem {

    public String period;
    public String payment;
    public String remaining;

}
