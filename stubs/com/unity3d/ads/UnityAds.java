package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Unity Ads SDK, which is not served. No rewarded ad is ready unless a test's
 * own call to setReady gives one; showing it uses it up and reports it completed on the main
 * thread, as the real ad does when the user has watched it.
 */
public class UnityAds {
    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public interface IUnityAdsListener {
        void onUnityAdsFinish(String placementId, FinishState result);
    }

    private static IUnityAdsListener listener;
    private static boolean ready = false;

    public static void initialize(Activity activity, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void setReady(boolean adReady) {
        ready = adReady;
    }

    /**
     * Reports COMPLETED even when no ad was ready, whereas the Unity Ads SDK never reports an
     * unshown ad as completed.
     */
    public static void show(Activity activity, final String placementId) {
        ready = false;
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
