// Stand-in for the Google Mobile Ads SDK class of the same name: the ad events, empty by default.
package com.google.android.gms.ads;

/** Receives an ad's events; override the ones of interest. */
public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}
