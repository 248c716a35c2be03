/*
 * Checks what a user sees on launch and right after it: the splash timing, the default Commands
 * screen and profile, the coin counter's short form and slide-in, back navigation, the ad counter
 * and the store link. The first test builds the activity itself instead of calling launch, so it
 * can look at the splash before it ends.
 */
package com.telratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.services.TamagotchiService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppRun {
    @Test
    public void launchShowsCommandsScreenAfterSplash() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        // At four seconds the splash is still shown, and by six seconds, the span launch idles
        // for, it is gone.
        idle(4000);
        assertTrue(shown(R.id.splash));
        idle(2000);
        assertFalse(shown(R.id.splash));

        assertEquals("Commands", text(R.id.top_text));
        assertTrue(shown(R.id.choose_commands_back));
        assertFalse(shown(R.id.choose_record_back));
        assertEquals("0", text(R.id.money_all_count));
        assertEquals("Unknown cat", text(R.id.profile_top_name));
        // Launching stops the pet service that PetTest sees started when the app stops.
        assertEquals(TamagotchiService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void coinsShowAbbreviatedAndSlideIn() {
        launch();
        // setMoney adds to the balance, and 1234567 shows as "1m", cut down rather than rounded.
        MainActivity.setMoney(1234567);
        assertEquals("1m", text(R.id.money_all_count));
        idle(300);
        assertTrue(shown(R.id.coin_up));
        assertEquals("1234567", text(R.id.coin_up_count));
        idle(2000);
        assertFalse(shown(R.id.coin_up));
        // Adding -1222567 leaves 12000, which shows as "12k".
        MainActivity.setMoney(-1222567);
        assertEquals("12k", text(R.id.money_all_count));
    }

    @Test
    public void backReturnsToCommandsAndLeavesFromThere() {
        launch();
        tap(R.id.choose_achieve);
        assertEquals("Achievements", text(R.id.top_text));
        activity.onBackPressed();
        idle(1000);
        assertEquals("Commands", text(R.id.top_text));
        assertTrue(shown(R.id.choose_commands_back));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // From Commands, back finishes the activity instead of switching screens.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenSwitchesCountAds() {
        launch();
        int before = MainActivity.countAd;
        tap(R.id.choose_record);
        tap(R.id.choose_achieve);
        tap(R.id.choose_achieve);
        // There are three taps, but the second tap on achievements picks the screen already shown,
        // so only two switches count.
        assertEquals(before + 2, MainActivity.countAd);
    }

    @Test
    public void moreAppsOpensStore() {
        launch();
        tap(R.id.more_apps_btn);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:ExampleApps", store.getData().toString());
    }
}
