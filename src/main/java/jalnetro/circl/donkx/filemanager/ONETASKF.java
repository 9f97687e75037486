/*
 * Browses the Download folder on external storage and the folders below it as a plain list. show
 * fills the files list and the adapter's row texts together, so row n of the list is always
 * files.get(n). A tap on a folder runs show again on that folder. A tap on a file asks FileOpener
 * for an intent, and if there is none the screen shows a toast.
 */
package jalnetro.circl.donkx.filemanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.download.FileOpener;

/** The file manager: browses the download folder; a folder opens on tap, ".." goes up, a file opens in an app for it. */
public class ONETASKF extends Activity {
    /**
     * Kept parallel to the adapter's rows; when a ".." row is shown, index 0 holds the parent
     * folder.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddmmc_filemanager);
        pathView = (TextView) findViewById(R.id.ddmmc_fm_path);
        ListView list = (ListView) findViewById(R.id.ddmmc_fm_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    show(file);
                    return;
                }
                // A null intent and an ActivityNotFoundException both fall through to the same
                // cannot-open toast below.
                Intent intent = FileOpener.getOpenIntent(file.getPath());
                try {
                    if (intent != null) {
                        startActivity(intent);
                        return;
                    }
                } catch (ActivityNotFoundException e) {
                    // no app for this type
                }
                Toast.makeText(ONETASKF.this, R.string.ddmmc_cannot_open, Toast.LENGTH_SHORT).show();
            }
        });
        show(new File(Environment.getExternalStorageDirectory().getPath() + "/Download"));
    }

    /** Lists dir: a ".." row for its parent, then its entries by name, folders marked with a slash. */
    private void show(File dir) {
        // Both lists are cleared together so that row positions stay aligned with files.
        files.clear();
        adapter.clear();
        // At a root getParentFile is null, so no ".." row is added and there is no way further up.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] entries = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder; the list then holds only the
        // ".." row.
        if (entries != null) {
            // File sorts by path name, so folders and files are mixed together in name order
            // rather than grouped.
            Arrays.sort(entries);
            for (File entry : entries) {
                files.add(entry);
                adapter.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
            }
        }
        pathView.setText(dir.getPath());
    }
}
