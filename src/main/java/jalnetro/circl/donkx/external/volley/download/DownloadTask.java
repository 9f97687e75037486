/*
 * Mutable record of one download that TaskStore fills in and saves: the source url, target folder
 * and file name, byte counts, percent, speed and status. TaskAdapter reads these fields to draw
 * the task's row.
 */
package jalnetro.circl.donkx.external.volley.download;

import android.os.Environment;

/** One file the download manager fetches: where from, where to, and how far it got. */
public class DownloadTask {
    private String url;
    private String fileName;
    /**
     * Taken from the external storage root when the task is built; TaskStore overwrites it with
     * the stored folder when it reloads a task.
     */
    private String savePath = Environment.getExternalStorageDirectory().getPath() + "/Download";
    /**
     * 0 while the length is unknown, because TaskStore stores a missing server length as 0.
     */
    private int fileSize;
    private int downloadedSize;
    /**
     * Whole percent from 0 to 100, computed as downloadedSize times 100 over fileSize.
     */
    private int progress;
    private int speed;
    private TaskStatus status = TaskStatus.INITIALIZE;

    public DownloadTask(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Together with savePath this is the row key TaskStore uses to save and delete, so changing
     * either after the task is stored makes later saves match no row.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The folder, without a trailing slash. */
    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** KB/s while downloading. */
    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }
}
