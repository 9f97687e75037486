package jalnetro.circl.donkx.external.volley.player.model;

/**
 * One named url of a VideoGroup; online is false for a local file.
 */
public class VideoUrl {
    private String name;
    private String url;
    private boolean online = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
