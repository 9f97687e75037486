package jalnetro.circl.donkx.external.volley.download;

/** The states a download task goes through. */
public enum TaskStatus {
    INITIALIZE, DOWNLOADING, PAUSE, FAILED, FINISHED
}
