/*
 * Shows a splash view until ads are ready, and runs one interstitial and one banner for a single
 * Activity. init schedules hideLoad after AD_WAITING ms. Unless debug is set, it also loads the
 * interstitial and the adVi banner, adding each tester id from resources as a test device. The
 * interstitial listener fades the splash as soon as an ad loads, so the splash goes at whichever
 * comes first. showAD can later show that interstitial.
 */
package com.telratro.adv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.funxl.cattranslator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telratro.constants.WConstants;

public class GAdv {

    private Context context;
    Activity activity;
    /**
     * Milliseconds after init at which the splash fades even if no interstitial has loaded.
     */
    private final int AD_WAITING = 5000;

    private static String LOG_TAG;

    public InterstitialAd interstitial;

    /**
     * The cast throws ClassCastException for a non-Activity context; the findViewById calls below
     * depend on that Activity.
     */
    public GAdv(Context context) {
        // The tag is static, so each new instance overwrites the shared value.
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();

        this.context = context;
        activity = (Activity) context;
    }

    public void init(boolean debug) {
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, normally the main thread.
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoad();
            }
        }, AD_WAITING);

        // With debug set, no ad is requested and interstitial stays null, so showAD does nothing.
        if (!debug) {
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(context.getString(R.string.banner_inter));
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            String[] testers = context.getResources().getStringArray(R.array.testersId);
            for (int i = 0; i < testers.length; i++) {
                adRequestBuilder.addTestDevice(testers[i]);
            }
            final AdRequest adRequest = adRequestBuilder.build();

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads with the same request after each close, so the next showAD can find
                    // an ad ready.
                    interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                    hideLoad();
                }
            });

            interstitial.loadAd(adRequest);

            AdView adView = activity.findViewById(R.id.adVi);
            AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
            for (int i = 0; i < testers.length; i++) {
                adRequestBannerBuilder.addTestDevice(testers[i]);
            }
            AdRequest adRequestBanner = adRequestBannerBuilder.build();

            adView.loadAd(adRequestBanner);
        }
    }

    /**
     * Checks isLoaded only when the delay ends; a call made before loading finishes is dropped,
     * not retried.
     */
    public void showAD(int delay) {
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }
        }, delay);
    }

    /**
     * Cleared by the first fade, so later calls from the timer or onAdLoaded do nothing; if splash
     * is missing it stays true.
     */
    private boolean startApp = true;

    public void hideLoad() {
        final View loading = activity.findViewById(R.id.splash);
        if (loading != null && startApp) {
            startApp = false;
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(1000);
            aa.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                // The alpha animation alone leaves the view drawn once it ends; INVISIBLE keeps
                // the splash hidden.
                public void onAnimationEnd(Animation animation) {
                    loading.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });

            loading.startAnimation(aa);
        }
    }
}
