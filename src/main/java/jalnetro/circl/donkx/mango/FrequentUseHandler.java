package jalnetro.circl.donkx.mango;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.PrefsStore;

/**
 * Asks a frequent user, once, to rate the app in the store; the `rate_asked` setting remembers
 * that the question was asked.
 */
public class FrequentUseHandler {
    public static void handle(final Activity activity) {
        if (PrefsStore.readBoolean(activity, "rate_asked", false)) return;
        // The flag is saved before the dialog shows, so dismissing or declining still counts as
        // asked and the dialog does not come back.
        PrefsStore.saveBoolean(activity, "rate_asked", true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.cltmocvideo_rate_title)
                .setMessage(R.string.cltmocvideo_rate_text)
                .setPositiveButton(R.string.cltmocvideo_rate_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, R.string.cltmocvideo_no_store, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cltmocvideo_rate_no, null)
                .show();
    }
}
