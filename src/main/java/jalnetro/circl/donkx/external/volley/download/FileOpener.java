package jalnetro.circl.donkx.external.volley.download;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/** Builds the intent that opens a downloaded file in an app for its type. */
public class FileOpener {

    /** ACTION_VIEW on the file with the MIME type of its extension (any type if unknown); null if it does not exist. */
    public static Intent getOpenIntent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        return intent;
    }
}
