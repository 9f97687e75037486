/*
 * Checks the write-storage permission for the given activity and, only when it is missing, asks
 * the user for it; the answer arrives at that activity's permission callback tagged with request
 * code 7.
 */
package jalnetro.circl.donkx.sheracooo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the storage permission downloads need when it is not granted.
 */
public class DownloadStarter {
    private static final int REQUEST_STORAGE = 7;
    private final Activity activity;

    public DownloadStarter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when the permission is already granted; no download is started here.
     */
    public void start() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }
}
