package jalnetro.circl.donkx.external.media;

/**
 * A video file found on the device: its name, path and size in bytes (as text).
 */
public class VideoFile {
    private final String name;
    private final String path;
    private final String size;

    public VideoFile(String name, String path, String size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }
}
