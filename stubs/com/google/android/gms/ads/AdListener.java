// Stand-in for Google Mobile Ads' AdListener: the ad events a caller may override.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
