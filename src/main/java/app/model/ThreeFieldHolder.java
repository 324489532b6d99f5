package app.model;

/**
 * Three independent string slots, each null until set; the fields and their accessors share the
 * same values.
 */
public class ThreeFieldHolder {
    public String first;
    public String second;
    public String third;

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
