// Stand-in for the Google Mobile Ads SDK native express view: behaves as the stand-in AdView
// (shows nothing, loadAd reports onAdLoaded posted to the main looper).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** A native ad view; the same as the stand-in banner. */
public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
