/*
 * Ad listener that logs each load, load failure, open and close event, prefixed with the name of
 * the screen it was made for.
 */
package jalnetro.circl.donkx.external.volley.mob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Logs each ad event of the screen it was made for.
 */
public class AdStatusListener extends AdListener {
    private static final String TAG = "AdStatus";
    private final String screen;

    public AdStatusListener(Context context) {
        // The simple class name of the context given, so an activity names its own screen, while
        // an application context would name the application class.
        screen = context.getClass().getSimpleName();
    }

    @Override
    public void onAdLoaded() {
        Log.i(TAG, screen + ": ad loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i(TAG, screen + ": ad failed to load, code " + errorCode);
    }

    @Override
    public void onAdOpened() {
        Log.i(TAG, screen + ": ad opened");
    }

    @Override
    public void onAdClosed() {
        Log.i(TAG, screen + ": ad closed");
    }
}
