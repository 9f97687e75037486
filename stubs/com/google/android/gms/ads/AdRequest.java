// Stand-in for the Google Mobile Ads SDK class of the same name: an empty request.
package com.google.android.gms.ads;

/** An ad request; carries nothing, since the stand-in fetches nothing. */
public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
