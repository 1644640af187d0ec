package app.model;

/**
 * Three public mutable string fields, null by default, with no accessors.
 */
public class UserRecord {

    public String period;
    public String payment;
    public String remaining;

}
