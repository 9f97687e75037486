package jalnetro.circl.donkx.external.volley.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a url in whatever app views it.
 */
public class UrlOpener {

    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
