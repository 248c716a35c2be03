/*
 * Base for the Robolectric app tests. Before each test it resets MainActivity's static state along
 * with billing and ads state, then sets up the emulated device. Subclasses call launch and then
 * drive the UI through tap, idle, text and shown. All waiting goes through the paused main looper,
 * so time passes only when idle is called. Every tap advances the clock by one second, so
 * animations and posted work settle before the next assertion.
 */
package com.telratro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.telratro.activity.MainActivity;
import com.unity3d.ads.UnityAds;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: a device with two cameras, sounds that play for half a second, the app's
 * permissions granted, and the app launched as a user launches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpDevice() {
        // These static fields outlive a single activity, so each test starts from the same values
        // whatever an earlier test left behind.
        MainActivity.profileIcon = null;
        MainActivity.profileName = "";
        MainActivity.playSound = false;
        MainActivity.countAd = 1;
        InAppBilling.paid.clear();
        InAppBilling.owned.clear();
        UnityAds.setReady(false);
        // Every media source reports a 500 ms duration and no preparation delay, so a started
        // sound completes once the looper has idled past 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing 0 is the back camera and 1 is the front one, so ids 0 and 1 match the two
            // facings.
            info.facing = i;
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    /**
     * Lets running animations end: nineoldandroids keeps them in static lists, and one left
     * running when the looper is reset would stop every animation of the next test.
     */
    @After
    public void finishAnimations() {
        idle(5000);
    }

    /**
     * Launches MainActivity, gives it the window focus and lets the splash pass.
     */
    protected MainActivity launch() {
        // setup() runs create, start and resume and makes the activity visible; window focus has
        // to be given separately.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Six seconds, because LaunchTest shows the splash still up at four seconds and gone by
        // six.
        idle(6000);
        return activity;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void tap(int id) {
        tap(activity.findViewById(id));
    }

    protected void tap(View view) {
        view.performClick();
        idle(1000);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
