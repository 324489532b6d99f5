/*
 * Plain holder pairing an int id with a label; only the label has a getter.
 */
package app.model;

public class IdLabelHolder {


    public int id;
    public String label;

    public IdLabelHolder() {
    }

    public String getLabel() {
        return label;
    }



}
