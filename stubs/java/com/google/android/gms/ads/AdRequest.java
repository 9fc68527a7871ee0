/*
 * Stand-in for AdMob's AdRequest (Google Play services ads, not served here): built and handed to
 * the InterstitialAd stand-in, which loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
