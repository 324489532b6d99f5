package app.model;

/**
 * One song: its title, duration text and path (a file path, or a URL for an online song), each
 * null until set; the fields and their accessors share the same values.
 */
public class ThreeFieldHolder {
    public String title;
    public String duration;
    public String path;

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
