package jalnetro.circl.donkx.external.volley.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Creates, once, the Volley request queue that every VolleyRequest goes through.
 */
public class AppInit {
    static RequestQueue queue;

    public static synchronized void init(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }
}
