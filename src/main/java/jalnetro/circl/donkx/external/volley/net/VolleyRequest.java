package jalnetro.circl.donkx.external.volley.net;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * One GET through the shared queue (AppInit.init must have run). The handler gets what=2 with the
 * body as obj on success, what=1 with the exception as obj on failure.
 */
public class VolleyRequest {
    private final Handler handler;

    public VolleyRequest(Handler handler) {
        this.handler = handler;
    }

    public void fetch(String url) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                handler.sendMessage(Message.obtain(handler, 2, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendMessage(Message.obtain(handler, 1, error));
            }
        });
        AppInit.queue.add(request);
    }
}
