// Stand-in for the Google Mobile Ads SDK class of the same name: the banner size constant.
package com.google.android.gms.ads;

/** An ad's size; only the banner is named. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
