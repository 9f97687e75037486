package jalnetro.circl.donkx.mango.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.external.volley.net.AppInit;
import jalnetro.circl.donkx.external.volley.net.VolleyRequest;
import jalnetro.circl.donkx.mango.main.data.ApiUrls;

/**
 * Fetches the home feed (daily alarm, or HomeActivity's broadcast on a new day) and stores it as
 * the `stop` setting, with today's day of month as `toplast`, so HomeActivity can show it without
 * a fetch for the rest of the day.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        final PendingResult pending = goAsync();
        AppInit.init(app);
        new VolleyRequest(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    PrefsStore.saveString(app, "stop", (String) msg.obj);
                    PrefsStore.saveString(app, "toplast", new SimpleDateFormat("dd").format(new Date()));
                }
                pending.finish();
            }
        }).fetch(ApiUrls.homeUrl + "?limit=" + PrefsStore.readString(app, "req_content", "20"));
    }
}
