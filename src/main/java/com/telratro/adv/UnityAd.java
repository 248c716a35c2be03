/*
 * Wraps the rewarded placement of the Unity Ads library. The constructor starts the library with
 * this object as its listener. show either plays the ad or falls back to the Buy popup, and
 * onUnityAdsFinish reports a completed view through the callback. setCallback must therefore be
 * called before any ad finishes.
 */
package com.telratro.adv;

import android.app.Activity;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;
import com.telratro.staff.PopupWindow;
import com.unity3d.ads.UnityAds;

/**
 * Shows Unity's rewarded ad for a locked command or voice. A completed ad opens the lock through
 * the callback; with no ad to show, the Buy popup offers the item for sale instead.
 */
public class UnityAd implements UnityAds.IUnityAdsListener {
    /**
     * The same placement id is used for both the readiness check and the show call.
     */
    private static final String PLACEMENT = "rewardedVideo";

    public interface UnityAdCallback {
        void onOpenLock();
    }

    private Activity activity;
    private UnityAdCallback callback;
    /**
     * True while the ad covers the app, so MainActivity.onStop doesn't finish the activity.
     */
    public boolean unityShow = false;

    public UnityAd(Activity activity) {
        this.activity = activity;
        UnityAds.initialize(activity, this);
    }

    public void setCallback(UnityAdCallback callback) {
        this.callback = callback;
    }

    public void show() {
        if (UnityAds.isReady(PLACEMENT)) {
            unityShow = true;
            UnityAds.show(activity, PLACEMENT);
        } else {
            PopupWindow.showPopup(WEnums.PopupType.Buy, R.drawable.lock, activity.getString(R.string.buy_head),
                    "", activity.getString(R.string.buy));
            // After showPopup has set up the Buy popup, its second button is relabelled to buy
            // every item at once.
            MainActivity.popupWindow.popupOk2.setText(activity.getString(R.string.buy_all));
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        // Cleared for every finish state, so a skipped or failed ad also lets onStop finish the
        // activity again. Only COMPLETED opens the lock.
        unityShow = false;
        if (result == UnityAds.FinishState.COMPLETED) {
            callback.onOpenLock();
        }
    }
}
