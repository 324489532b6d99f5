/*
 * Mutable holder for one value string, null until setValue is called.
 */
package app.model;

public class ValueHolder {
    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
