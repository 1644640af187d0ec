/*
 * Mutable key/value string pair built with no arguments; both parts are null until set.
 */
package app.model;

public class KeyValueEntry  {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
