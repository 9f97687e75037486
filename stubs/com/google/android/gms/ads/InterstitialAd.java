// Stand-in for the Google Mobile Ads SDK interstitial: loadAd fetches nothing and reports
// onAdLoaded, show() reports onAdOpened; both posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad that is loaded at once and shows nothing. */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad is shown once; it must be loaded again after. */
    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onAdOpened();
            }
        });
    }
}
