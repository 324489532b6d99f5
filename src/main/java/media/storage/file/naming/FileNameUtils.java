package media.storage.file.naming;

/**
 * File names taken from URLs and paths.
 */
public class FileNameUtils {

    /** The last segment of a URL or path, without its query string. */
    public static String getFileName(String url) {
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name of path with its extension replaced by ".wav", or ".wav" added if it has none. */
    public static String getWavFileName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)) + ".wav";
    }
}
