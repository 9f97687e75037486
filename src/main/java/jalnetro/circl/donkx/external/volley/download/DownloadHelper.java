package jalnetro.circl.donkx.external.volley.download;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import jalnetro.circl.donkx.DownloadManagerActivity;
import jalnetro.circl.donkx.R;

/** Starts downloads from the app's screens through the TaskStore. */
public class DownloadHelper {
    /** The store persists the task itself, so downloads started away from the manager report nowhere. */
    private static final DownloadListener QUIET = new DownloadListener() {
        public void onInitialize() {
        }

        public void onProgress(int downloaded, int fileSize, int speed) {
        }

        public void onPaused() {
        }

        public void onStopped() {
        }

        public void onFailed() {
        }

        public void onFinished(String path) {
        }
    };

    public static void download(String url, Context context) {
        downloadAs(url, context, null);
    }

    /** Downloads url as fileName, or under the url's own name when fileName is null. */
    public static void downloadAs(String url, Context context, String fileName) {
        TaskStore.getInstance(context).startTask(newTask(url, context, fileName), QUIET);
    }

    /** Adds the download to the downloading list of the DownloadManagerActivity given, and starts it there. */
    public static void addDownload(String url, Activity activity) {
        DownloadTask task = newTask(url, activity, null);
        ListView list = (ListView) activity.findViewById(R.id.downloadingListView);
        ((TaskAdapter) list.getAdapter()).add(task);
        ((DownloadManagerActivity) activity).startDownload(task);
    }

    /** A name already on disk or in the store gets a number, so no download appends to another file. */
    private static DownloadTask newTask(String url, Context context, String fileName) {
        String name = fileName != null ? fileName
                : url.substring(url.lastIndexOf('/') + 1).split("[?#&]")[0];
        DownloadTask task = new DownloadTask(url, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; TaskStore.getInstance(context).hasFile(task.getSavePath(), task.getFileName()); i++) {
            task.setFileName(base + "(" + i + ")" + ext);
        }
        return task;
    }
}
