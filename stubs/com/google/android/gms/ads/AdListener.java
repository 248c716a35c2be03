package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener, which is not served.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
