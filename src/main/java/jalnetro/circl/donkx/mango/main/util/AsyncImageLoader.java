package jalnetro.circl.donkx.mango.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread and sets it on the view; on failure the view is left
 * as it is. When the view's tag holds another url (a recycled list row) the image is dropped.
 */
public class AsyncImageLoader extends AsyncTask<String, Void, Bitmap> {
    private final ImageView imageView;
    private String url;

    public AsyncImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Object tag = imageView.getTag();
        if (bitmap != null && (tag == null || tag.equals(url))) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
