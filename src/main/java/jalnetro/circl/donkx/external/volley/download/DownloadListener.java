package jalnetro.circl.donkx.external.volley.download;

/** Receives what happens to one download task; called on the task's own thread or the caller's. */
public interface DownloadListener {
    void onInitialize();

    /** speed is in KB/s; only called when the file size is known. */
    void onProgress(int downloaded, int fileSize, int speed);

    void onPaused();

    void onStopped();

    void onFailed();

    void onFinished(String path);
}
