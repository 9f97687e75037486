package jalnetro.circl.donkx.external.volley.mob;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import jalnetro.circl.donkx.HomeActivity;
import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.external.volley.net.AppInit;
import jalnetro.circl.donkx.external.volley.net.VolleyRequest;
import jalnetro.circl.donkx.mango.main.data.ApiUrls;

/**
 * Asks the API server where the app is and keeps the answer as the "apx" setting. The answer
 * arrives later, so the caller sees it on a later start.
 */
public class IpLocationFetcher {

    @SuppressLint("HandlerLeak")
    public static void fetchLocation() {
        AppInit.init(HomeActivity.appContext);
        new VolleyRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    PrefsStore.saveString(HomeActivity.appContext, "apx", ((String) msg.obj).trim());
                }
            }
        }).fetch(ApiUrls.locationUrl);
    }
}
