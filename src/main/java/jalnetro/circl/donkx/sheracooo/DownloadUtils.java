/*
 * Two static helpers for browser downloads: taking a file name out of a Content-Disposition
 * header, and showing a short toast from a string resource.
 */
package jalnetro.circl.donkx.sheracooo;

import android.app.Activity;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for browser downloads.
 */
public class DownloadUtils {
    /**
     * Group 1 takes a quoted name, group 2 an unquoted one up to the next semicolon, matched
     * case-insensitively; e.g. FILENAME= x.bin ; size=3 gives "x.bin " and then x.bin after the
     * trim.
     */
    private static final Pattern FILE_NAME =
            Pattern.compile("filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))", Pattern.CASE_INSENSITIVE);

    /** The file name of a Content-Disposition header, or null. */
    public static String parseFileName(String contentDisposition) {
        if (contentDisposition == null) return null;
        Matcher m = FILE_NAME.matcher(contentDisposition);
        if (!m.find()) return null;
        String name = (m.group(1) != null ? m.group(1) : m.group(2)).trim();
        // filename="" or a name of only spaces gives null, not an empty string.
        return name.isEmpty() ? null : name;
    }

    public static void showMessage(int resId, Activity activity) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }
}
