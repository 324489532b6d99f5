package app.model;

/**
 * Four independent string slots, each null until set; reading a field directly or through its
 * getter gives the same value.
 */
public class FourFieldHolder {
    public String first;
    public String second;
    public String third;
    public String fourth;

    public String getFirst() {
        return first;
    }

    public String getFourth() {
        return fourth;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
