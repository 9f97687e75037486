package jalnetro.circl.donkx.sheracooo;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A download url split into its parts, with a path that can be replaced.
 */
public class DownloadUrl {
    private final URL url;
    private String path;

    public DownloadUrl(String url) throws MalformedURLException {
        this.url = new URL(url);
        path = this.url.getPath();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The host, shown as the download's description. */
    public String getDisplayName() {
        return url.getHost();
    }

    @Override
    public String toString() {
        return url.getProtocol() + "://" + url.getAuthority() + path
                + (url.getQuery() != null ? "?" + url.getQuery() : "")
                + (url.getRef() != null ? "#" + url.getRef() : "");
    }
}
