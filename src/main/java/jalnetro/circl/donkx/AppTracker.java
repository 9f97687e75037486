package jalnetro.circl.donkx;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * The application class. It records each tracked event and each screen start and stop in the
 * log; no analytics service is used.
 */
public class AppTracker extends Application {
    private static final String TAG = "AppTracker";

    public void trackEvent(Activity activity, String category, String action, String label) {
        Log.i(TAG, activity.getClass().getSimpleName() + " event " + category + " / " + action + " / " + label);
    }

    public void reportStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void reportStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }
}
