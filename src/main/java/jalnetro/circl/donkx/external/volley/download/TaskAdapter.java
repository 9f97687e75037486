/*
 * Adapter over DownloadTask objects that builds or reuses one row per task and fills that row from
 * the task's current fields each time the list asks for it.
 */
package jalnetro.circl.donkx.external.volley.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jalnetro.circl.donkx.R;

/** Rows of the download manager's lists: file name, progress bar, percent, and the speed or the status. */
public class TaskAdapter extends ArrayAdapter<DownloadTask> {

    /** resource is not used: the rows are always ddmmc_task_row. */
    public TaskAdapter(Context context, int resource, List<DownloadTask> tasks) {
        super(context, resource, tasks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one, so every field below is set on each
        // call to overwrite what the previous task left there.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.ddmmc_task_row, parent, false);
        // The info text is the formatted speed while DOWNLOADING, otherwise the ddmmc_status entry
        // at the status ordinal. That array must therefore list its labels in TaskStatus order:
        // INITIALIZE, DOWNLOADING, PAUSE, FAILED, FINISHED.
        DownloadTask task = getItem(position);
        ((TextView) row.findViewById(R.id.ddmmc_row_name)).setText(task.getFileName());
        ((ProgressBar) row.findViewById(R.id.ddmmc_row_progress)).setProgress(task.getProgress());
        ((TextView) row.findViewById(R.id.ddmmc_row_percent)).setText(task.getProgress() + "%");
        ((TextView) row.findViewById(R.id.ddmmc_row_info)).setText(task.getStatus() == TaskStatus.DOWNLOADING
                ? getContext().getString(R.string.ddmmc_speed, task.getSpeed())
                : getContext().getResources().getStringArray(R.array.ddmmc_status)[task.getStatus().ordinal()]);
        return row;
    }
}
