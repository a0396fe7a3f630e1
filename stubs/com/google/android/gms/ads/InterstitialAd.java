// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad service, so no ad ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The listener never hears of an ad: none loads. */
    public void setAdListener(AdListener listener) {
    }

    /** No ad service answers, so the request ends without an ad. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so there is nothing to show. */
    public void show() {
    }
}
