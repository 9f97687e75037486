package jalnetro.circl.donkx.mango.main.data;

/**
 * The API server's urls, all on one setting: the system property {@code donkx.api} (host:port),
 * by default {@code 127.0.0.1:8765}, this machine. The backup server is the same host on the next
 * port.
 */
public class ApiUrls {
    public static final String server = System.getProperty("donkx.api", "127.0.0.1:8765");
    public static final String host = server.substring(0, server.lastIndexOf(':'));
    public static final int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));

    public static final String primaryServer = "http://" + server;
    public static final String backupServer = "http://" + host + ":" + (port + 1);
    public static final String baseUrl = primaryServer;
    public static final String homeUrl = baseUrl + "/home.php";
    public static final String searchUrl = baseUrl + "/search.php";
    public static final String topUrl = baseUrl + "/top.php";
    public static final String updateUrl = baseUrl + "/update.php";
    /** Item details. */
    public static final String BASE_URL = baseUrl + "/details.php";
    /** The caller's location text (the apx setting). */
    public static final String locationUrl = baseUrl + "/ip.php";
}
