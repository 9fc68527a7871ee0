/*
 * Stand-in for AdMob's InterstitialAd (Google Play services ads, not served here). An ad service
 * is not rebuilt: this holds the members the app calls, and no ad ever loads or shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
