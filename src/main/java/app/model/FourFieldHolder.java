package app.model;

/**
 * One saved video: its file path, duration text, file name and size text, each null until set;
 * reading a field directly or through its getter gives the same value.
 */
public class FourFieldHolder {
    public String path;
    public String duration;
    public String name;
    public String size;

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }
}
