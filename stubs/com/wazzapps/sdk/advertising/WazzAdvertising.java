package com.wazzapps.sdk.advertising;

import android.app.Activity;

/**
 * Stand-in for the ad network's SDK, which is not served: no ad is ever ready.
 */
public class WazzAdvertising {
    public WazzAdvertising(Activity activity) {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
