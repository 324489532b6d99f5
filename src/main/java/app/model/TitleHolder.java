/*
 * Mutable holder for one title string, null until setTitle is called.
 */
package app.model;

public class TitleHolder {
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
