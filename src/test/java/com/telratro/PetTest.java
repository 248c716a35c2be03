/*
 * Tests the pet screen and the two background services: feeding costs and progress, hunger that
 * keeps falling while the app is stopped, the not-enough-coins case, the hunger notification,
 * start on boot, and the daily gift. Service checks read the application's queues of started and
 * stopped service intents; services drains a queue, so each call sees only what happened since the
 * last one. Tests move service deadlines into reach by setting stored values shared through
 * ServiceClosedApp, such as animaltime and gifts.
 */
package com.telratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;
import com.telratro.services.GiftService;
import com.telratro.services.TamagotchiService;
import com.telratro.utils.ServiceClosedApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class PetTest extends AppRun {
    private void feed(int food) {
        ViewGroup foods = (ViewGroup) activity.findViewById(R.id.trmagochi_food);
        // Each child of the food list is one food, and its button buys it and feeds it to the pet.
        tap(foods.getChildAt(food).findViewById(R.id.tamagochi_button));
    }

    private int progress() {
        return ((ProgressBar) activity.findViewById(R.id.tamagochi_progress_green)).getProgress();
    }

    private List<String> services(boolean started) {
        List<String> names = new ArrayList<String>();
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Pops intents until the queue is empty, which also clears the queue for later calls.
        while ((service = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            names.add(service.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void feedingPetCostsCoinsAndRaisesProgress() {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launch();
        tap(R.id.popup_close);
        MainActivity.setMoney(500);
        tap(R.id.choose_animal);
        assertEquals(10, ((ViewGroup) activity.findViewById(R.id.trmagochi_food)).getChildCount());
        // A new pet starts at progress 10 with the red bar shown.
        assertEquals(10, progress());
        assertTrue(shown(R.id.tamagochi_progress_red));
        assertTrue(shown(R.id.tamagochi_bubble));
        assertEquals("Your cat is hungry!", text(R.id.tamagochi_bubble_text));

        feed(0);
        // Food 0 costs 3 coins and adds 5 progress.
        assertEquals("497", MainActivity.sFun.getVar("gold"));
        assertEquals(15, progress());
        assertTrue(shown(R.id.tamagochi_progress_green));
        assertFalse(shown(R.id.tamagochi_bubble));
        // The feeding sound ran to completion within tap's one-second idle.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(players.size() - 1).getState());

        idle(180000);
        // Three minutes of idling take one point off, from 15 to 14.
        assertEquals(14, progress());

        feed(9);
        feed(9);
        assertEquals(100, progress());
        // Two of food 9 fill the bar to its cap of 100 at 40 coins each: 497 - 80 = 417.
        assertEquals("417", MainActivity.sFun.getVar("gold"));
        feed(9);
        // At 100 the pet refuses food and no coins are taken.
        assertEquals("417", MainActivity.sFun.getVar("gold"));
        assertTrue(shown(R.id.tamagochi_bubble));
        assertEquals("Your cat is full!", text(R.id.tamagochi_bubble_text));
    }

    @Test
    public void hungerGoesOnAfterTheAppStopsAndReturns() {
        launch();
        tap(R.id.popup_close);
        tap(R.id.choose_animal);
        // An ad covers the app, so it stops without finishing.
        MainActivity.unityAd.unityShow = true;
        controller.pause().stop().restart().resume();
        idle(180000);
        // The same three minutes take progress from 10 to 9 even across a stop and restart.
        assertEquals(9, progress());
    }

    @Test
    public void tooFewCoinsBuyNothing() {
        launch();
        tap(R.id.popup_close);
        MainActivity.setMoney(5);
        tap(R.id.choose_animal);
        feed(9);
        // Food 9 costs 40, more than the 5 coins held, so nothing changes except for a toast.
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals("5", MainActivity.sFun.getVar("gold"));
        assertEquals(10, progress());
    }

    @Test
    public void hungryPetNotifiesAfterAppStops() {
        launch();
        controller.pause().stop();
        Application app = RuntimeEnvironment.getApplication();
        // Stopping the app starts TamagotchiService.
        assertTrue(services(true).contains(TamagotchiService.class.getName()));

        // The deadline lies 60 s ahead, so idling 30 s gives no notification and 61 s in total
        // pass it.
        ServiceClosedApp.setVar("animaltime", String.valueOf(System.currentTimeMillis() + 60000));
        Robolectric.buildService(TamagotchiService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idle(30000);
        assertEquals(0, shadowOf(manager).size());
        idle(31000);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your cat is hungry!", shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the notification opens MainActivity with the AnimalEatPush extra.
        assertTrue(open.hasExtra("AnimalEatPush"));
    }

    @Test
    public void bootStartsBothServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast alone, with no activity launched, must start both services.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        List<String> started = services(true);
        assertTrue(started.contains(GiftService.class.getName()));
        assertTrue(started.contains(TamagotchiService.class.getName()));
    }

    @Test
    public void dailyGiftOpensCommandOncePerDay() {
        launch();
        assertEquals(WEnums.PopupType.Gift, MainActivity.popupType);
        // On first launch the gift popup offers the command named No.
        assertEquals("Your gift today: No", text(R.id.popup_text));
        tap(R.id.popup_button);
        assertFalse(shown(R.id.popup));
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.commands_layout);
        // Row 1, column 1 holds the gifted command, and its lock is no longer shown.
        assertFalse(((ViewGroup) grid.getChildAt(1)).getChildAt(1).findViewById(R.id.command_lock).isShown());
        assertTrue(ServiceClosedApp.checkCommand(5));
        // Taking the gift stops GiftService.
        assertTrue(services(false).contains(GiftService.class.getName()));

        controller.pause().stop().destroy();
        launch();
        // Passes when the gift popup did not come back on the second launch of the same day.
        assertNull(MainActivity.popupType == WEnums.PopupType.Gift && shown(R.id.popup) ? "gift" : null);

        // Moving the last gift two days back makes it old enough for a new one.
        ServiceClosedApp.setVar("gifts", String.valueOf(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        Robolectric.buildService(GiftService.class).create().startCommand(0, 1);
        idle(100);
        assertTrue(shown(R.id.popup));
        // The new gift is a different command, Walk.
        assertEquals("Your gift today: Walk", text(R.id.popup_text));
    }
}
