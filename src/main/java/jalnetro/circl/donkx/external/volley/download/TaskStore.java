/*
 * One process-wide instance loads its table into an in-memory list and copies every task change to
 * the row keyed by folder and file name. startTask records a listener and launches a Worker, while
 * pauseTask and deleteTask only take the task out of running, which makes the Worker stop at its
 * next locked check. The Worker moves the task through INITIALIZE, DOWNLOADING and then FINISHED
 * or FAILED, saving each state and calling the listener while holding the store's lock. resumeTask
 * reuses the listener kept from the last start.
 */
package jalnetro.circl.donkx.external.volley.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalnetro.circl.donkx.external.volley.PrefsStore;

/**
 * The download manager: keeps its tasks in its own SQLite database and runs each started task on
 * a thread of its own, resuming from the bytes already on disk. A task's thread only writes and
 * reports while it is the task's entry in {@code running}, checked under this object's lock, so a
 * paused or deleted task is never written to again. Progress is reported at most twice a second
 * and at the end, with the speed in KB/s.
 */
public class TaskStore {
    /**
     * Built lazily by getInstance from the application context, so it outlives any activity that
     * asked for it.
     */
    private static TaskStore instance;
    private final Context context;
    private final SQLiteDatabase db;
    /**
     * Every task, finished or not, in load or start order; the two getters split this list on
     * FINISHED.
     */
    private final List<DownloadTask> tasks = new ArrayList<>();
    /**
     * The one thread allowed to act for a task; no entry means the task is paused, failed,
     * finished or deleted. DownloadTask does not override equals, so these maps match tasks by
     * identity.
     */
    private final Map<DownloadTask, Worker> running = new HashMap<>();
    /**
     * Replaced on each startTask; pauseTask and resumeTask read it, so the task must have been
     * started in this process first.
     */
    private final Map<DownloadTask, DownloadListener> listeners = new HashMap<>();

    public static synchronized TaskStore getInstance(Context context) {
        if (instance == null) {
            instance = new TaskStore(context.getApplicationContext());
        }
        return instance;
    }

    private TaskStore(Context context) {
        this.context = context;
        db = new SQLiteOpenHelper(context, "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite key allows one file name in different folders, but only once per
                // folder.
                db.execSQL("CREATE TABLE tasks(dir TEXT, name TEXT, url TEXT, size INTEGER,"
                        + " done INTEGER, status TEXT, PRIMARY KEY(dir, name))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // rowid order restores the tasks in the order they were first inserted.
        Cursor c = db.query("tasks", new String[] {"dir", "name", "url", "size", "done", "status"},
                null, null, null, null, "rowid");
        while (c.moveToNext()) {
            DownloadTask task = new DownloadTask(c.getString(2), c.getString(1));
            task.setSavePath(c.getString(0));
            task.setFileSize(c.getInt(3));
            task.setDownloadedSize(c.getInt(4));
            if (task.getFileSize() > 0) {
                // Skipped when the size is 0, avoiding division by zero. The 100L keeps the
                // product in long: 30,000,000 bytes times 100 would overflow an int.
                task.setProgress((int) (task.getDownloadedSize() * 100L / task.getFileSize()));
            }
            TaskStatus status = TaskStatus.valueOf(c.getString(5));
            // A task that was running when the process ended is not running now.
            task.setStatus(status == TaskStatus.FINISHED || status == TaskStatus.FAILED
                    ? status : TaskStatus.PAUSE);
            tasks.add(task);
        }
        c.close();
    }

    /** The unfinished tasks, in a new list. */
    public synchronized List<DownloadTask> getDownloadingTasks() {
        return select(false);
    }

    /** The finished tasks, in a new list. */
    public synchronized List<DownloadTask> getDownloadedTasks() {
        return select(true);
    }

    private List<DownloadTask> select(boolean finished) {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if ((task.getStatus() == TaskStatus.FINISHED) == finished) {
                list.add(task);
            }
        }
        return list;
    }

    /** Whether that file exists or a task saves to it. */
    synchronized boolean hasFile(String savePath, String fileName) {
        for (DownloadTask task : tasks) {
            if (task.getSavePath().equals(savePath) && task.getFileName().equals(fileName)) {
                return true;
            }
        }
        // Checked after the known tasks, so a file left on disk by any source also makes the name
        // taken.
        return new File(savePath, fileName).exists();
    }

    /** Stores the task if it is new and downloads it, unless it is running: then only the listener changes. */
    public synchronized void startTask(DownloadTask task, DownloadListener listener) {
        // The listener is replaced even for a running task, so a screen can reattach to a live
        // download.
        listeners.put(task, listener);
        if (!tasks.contains(task)) {
            tasks.add(task);
            db.insert("tasks", null, values(task));
        }
        // After a pause, failure or finish the entry is gone, so a new Worker starts and resumes
        // from the file's current length.
        if (!running.containsKey(task)) {
            Worker worker = new Worker(task);
            running.put(task, worker);
            worker.start();
        }
    }

    public synchronized void pauseTask(DownloadTask task) {
        // Removing the entry is what stops the worker. The thread is not interrupted, so it may
        // wait in a read until data arrives or the 20 s timeout passes, then leave without
        // writing.
        running.remove(task);
        task.setStatus(TaskStatus.PAUSE);
        save(task);
        listeners.get(task).onPaused();
    }

    public synchronized void resumeTask(DownloadTask task) {
        startTask(task, listeners.get(task));
    }

    /**
     * Removes the row but not the file; deleteTaskFile removes the file separately.
     */
    public synchronized void deleteTask(DownloadTask task) {
        running.remove(task);
        listeners.remove(task);
        tasks.remove(task);
        db.delete("tasks", "dir=? AND name=?", new String[] {task.getSavePath(), task.getFileName()});
    }

    public void deleteTaskFile(DownloadTask task) {
        new File(task.getSavePath(), task.getFileName()).delete();
    }

    private ContentValues values(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("dir", task.getSavePath());
        values.put("name", task.getFileName());
        values.put("url", task.getUrl());
        values.put("size", task.getFileSize());
        values.put("done", task.getDownloadedSize());
        values.put("status", task.getStatus().name());
        return values;
    }

    private void save(DownloadTask task) {
        db.update("tasks", values(task), "dir=? AND name=?",
                new String[] {task.getSavePath(), task.getFileName()});
    }

    /** Downloads one task; every step that touches the task or the file first checks it is still running. */
    private class Worker extends Thread {
        private final DownloadTask task;
        private final File file;

        Worker(DownloadTask task) {
            this.task = task;
            file = new File(task.getSavePath(), task.getFileName());
        }

        /**
         * Each locked check compares running with this worker, so a worker replaced by a newer
         * start also stops.
         */
        @Override
        public void run() {
            synchronized (TaskStore.this) {
                if (running.get(task) != this) {
                    return;
                }
                task.setStatus(TaskStatus.INITIALIZE);
                save(task);
                listeners.get(task).onInitialize();
            }
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                file.getParentFile().mkdirs();
                // The bytes already on disk are the resume point; a missing file has length 0.
                int done = (int) file.length();
                // A file already as long as the recorded size is finished without any network
                // request.
                if (task.getFileSize() > 0 && done >= task.getFileSize()) {
                    finish(done);
                    return;
                }
                conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestProperty("User-Agent", PrefsStore.readString(context, "agent",
                        System.getProperty("http.agent")));
                if (done > 0) {
                    // Example: with 1000 bytes on disk the header is "bytes=1000-".
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code);
                }
                // Only 206 Partial Content continues the file. Any other success code resends the
                // whole body, so done goes to 0 and the stream below truncates the file instead of
                // appending.
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    done = 0; // the whole file is coming: start it over
                }
                int length = conn.getContentLength();
                // With 1000 bytes on disk and a 206 carrying 500 bytes, total is 1500; an unknown
                // length gives -1, stored as size 0.
                int total = length < 0 ? -1 : done + length;
                in = conn.getInputStream();
                out = new FileOutputStream(file, done > 0);
                // Checked again because connecting can last until the timeouts, and a pause during
                // that time must not be overwritten with DOWNLOADING.
                synchronized (TaskStore.this) {
                    if (running.get(task) != this) {
                        return;
                    }
                    task.setFileSize(Math.max(total, 0));
                    task.setDownloadedSize(done);
                    task.setStatus(TaskStatus.DOWNLOADING);
                    save(task);
                }
                byte[] buffer = new byte[8192];
                long mark = System.currentTimeMillis();
                int markDone = done;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (TaskStore.this) {
                        if (running.get(task) != this) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        task.setDownloadedSize(done);
                        long now = System.currentTimeMillis();
                        // Reports after 500 ms since the last report, or on the last byte of a
                        // known length; with an unknown length only finish reports.
                        if (total > 0 && (now - mark >= 500 || done == total)) {
                            // Example: 307,200 bytes in 600 ms gives 307,200,000 / 600 / 1024 =
                            // 500 KB/s; max(1, ...) covers a final read in the same millisecond as
                            // the last report.
                            task.setSpeed((int) ((done - markDone) * 1000L / Math.max(1, now - mark) / 1024));
                            task.setProgress((int) (done * 100L / total));
                            listeners.get(task).onProgress(done, total, task.getSpeed());
                            mark = now;
                            markDone = done;
                        }
                    }
                }
                // The bytes already received stay on disk, so a later start resumes from them.
                if (total > 0 && done < total) {
                    throw new IOException("cut short at " + done + " of " + total);
                }
                finish(done);
            } catch (IOException e) {
                synchronized (TaskStore.this) {
                    // A worker that has lost its entry does not mark the task failed, so an error
                    // after a pause leaves the task in PAUSE.
                    if (running.get(task) == this) {
                        running.remove(task);
                        task.setStatus(TaskStatus.FAILED);
                        save(task);
                        listeners.get(task).onFailed();
                    }
                }
            } finally {
                // Runs on every exit, including the early returns after a failed check.
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Serves both the file found already complete and the end of the stream; the size given
         * becomes both the file size and the downloaded size.
         */
        private void finish(int size) {
            synchronized (TaskStore.this) {
                if (running.get(task) != this) {
                    return;
                }
                running.remove(task);
                task.setFileSize(size);
                task.setDownloadedSize(size);
                task.setProgress(100);
                task.setStatus(TaskStatus.FINISHED);
                save(task);
                listeners.get(task).onFinished(file.getPath());
            }
        }
    }

    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
