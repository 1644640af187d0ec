package app.model;

/**
 * Public mutable fields, all null until assigned.
 */
public class UserRecord {

    public String primary;
    public String secondary;
    public String tertiary;

}
