/*
 * Checks the commands grid: which commands start open, that sounds do not overlap, and the three
 * ways a locked command opens, which are buying it alone, buying all, or watching a rewarded ad.
 * Purchases go through answerPurchase, which builds BillingActivity from the request MainActivity
 * started and feeds its result back. Tests that want a paid answer call InAppBilling.setPaid
 * before the tap. Static fields such as playSound and unityAd.unityShow are read directly to see
 * state the views do not show.
 */
package com.telratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingActivity;
import com.android.vending.billing.InAppBilling;
import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class CommandsTest extends AppRun {
    private List<View> cells() {
        // Flattens the grid row by row, so a cell's index follows the layout's rows in order.
        List<View> cells = new ArrayList<View>();
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.commands_layout);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(row.getChildAt(c));
            }
        }
        return cells;
    }

    private boolean locked(int i) {
        return cells().get(i).findViewById(R.id.command_lock).getVisibility() == View.VISIBLE;
    }

    private void tapCommand(int i) {
        cells().get(i).findViewById(R.id.command_img).performClick();
        // 100 ms lets the click's posted work run without reaching the 500 ms sound length.
        idle(100);
    }

    /**
     * Does what the store's purchase screen does with the started request and hands its answer
     * back to MainActivity.
     */
    private void answerPurchase() {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity store = Robolectric.buildActivity(BillingActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle(1000);
    }

    @Test
    public void gridShowsCommandsWithFreeOnesOpen() {
        launch();
        assertEquals(28, cells().size());
        for (int i = 0; i < 28; i++) {
            // Indices 0 to 4 are open, and 5 and above are locked.
            assertEquals(i >= 5, locked(i));
        }
        assertEquals("Sleep", ((android.widget.TextView) cells().get(4).findViewById(R.id.command_text)).getText());
    }

    @Test
    public void openCommandPlaysOneSoundAtATime() {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launch();
        tapCommand(0);
        assertTrue(MainActivity.playSound);
        tapCommand(1);
        // The second tap, made 100 ms into the first sound, creates no player, and the first sound
        // keeps playing.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // 600 ms have now passed since the first tap, beyond the 500 ms length, so the sound has
        // ended and playSound is cleared.
        idle(400);
        assertFalse(MainActivity.playSound);
        tapCommand(1);
        assertTrue(MainActivity.playSound);
        // Two completed plays leave achievement 1 at "2".
        assertEquals("2", MainActivity.sFun.getVar("achieve_1"));
    }

    @Test
    public void lockedCommandOffersBuyAndUnpaidAnswerUnlocksNothing() {
        launch();
        tapCommand(7);
        assertTrue(shown(R.id.popup));
        assertEquals(WEnums.PopupType.Buy, MainActivity.popupType);
        assertTrue(shown(R.id.popup_button2));
        assertEquals("Buy all", text(R.id.popup_ok2));

        tap(R.id.popup_button);
        answerPurchase();
        // popup_button buys this command and popup_button2 buys all; neither purchase is paid
        // here, so both commands stay locked.
        tap(R.id.popup_button2);
        answerPurchase();
        assertTrue(locked(7));
        assertTrue(locked(27));
    }

    @Test
    public void paidAnswerUnlocksCommandForGood() {
        launch();
        InAppBilling.setPaid("commands_7");
        // Set in advance so that this unlock brings up the Achieve popup checked below.
        MainActivity.sFun.setVar("achieve_0", "2");
        tapCommand(7);
        tap(R.id.popup_button);
        answerPurchase();
        assertFalse(locked(7));
        assertTrue(locked(8));
        assertEquals(WEnums.PopupType.Achieve, MainActivity.popupType);
        assertTrue(shown(R.id.popup));

        // Destroying and relaunching proves the unlock was stored and not only shown.
        controller.pause().stop().destroy();
        launch();
        assertFalse(locked(7));
    }

    @Test
    public void paidBuyAllUnlocksEverything() {
        launch();
        InAppBilling.setPaid("all");
        tapCommand(20);
        tap(R.id.popup_button2);
        answerPurchase();
        for (int i = 0; i < 28; i++) {
            assertFalse(locked(i));
        }
        // Buying all also unlocks voice 5.
        assertTrue(MainActivity.buyer.checkVoice(5));
    }

    @Test
    public void completedRewardedAdUnlocksCommand() {
        launch();
        UnityAds.setReady(true);
        // Clicked without idling, so the ad can be seen in progress before the looper runs.
        cells().get(9).findViewById(R.id.command_img).performClick();
        assertTrue(MainActivity.unityAd.unityShow);
        idle(1000);
        assertFalse(MainActivity.unityAd.unityShow);
        assertFalse(locked(9));
        assertEquals("1", MainActivity.sFun.getVar("achieve_0"));
    }
}
