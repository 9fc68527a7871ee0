/*
 * Stand-in for AdMob's AdListener (Google Play services ads, not served here): the callbacks the
 * app overrides. The InterstitialAd stand-in never calls them, as no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
