/*
 * Works with ServiceClosedApp, which keeps the time the last gift was taken under "gifts" and
 * holds the gifts lists and giftId. The constructor registers for GiftService's broadcast, starts
 * the service and checks at once. A check offers the gift only when getGiftTime reports no time
 * left. closeGift takes or dismisses the gift; taking it restarts the service so a fresh day is
 * counted.
 */
package com.telratro.staff;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;
import com.telratro.fragments.CommandsFragment;
import com.telratro.services.GiftService;
import com.telratro.utils.ServiceClosedApp;

import java.util.Calendar;

/**
 * The daily gift: once a day has passed since the last one was taken, the Gift popup offers the
 * first locked command of the gifts list. GiftService says when that time comes while the app
 * runs.
 */
public class Gifts {
    private Activity activity;

    /**
     * Any broadcast with the gift action reruns the same check as the constructor.
     */
    private BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkGift();
        }
    };

    public Gifts(Activity activity) {
        this.activity = activity;
        activity.registerReceiver(giftReceiver, new IntentFilter("com.telratro.services.GIFT_ANIMAL"));
        activity.startService(new Intent(activity, GiftService.class));
        checkGift();
    }

    private void checkGift() {
        // A positive time means the day hasn't passed yet, so nothing is offered.
        if (ServiceClosedApp.getGiftTime() > 0)
            return;

        // setGift runs before giftId is read. A negative giftId skips the popup.
        ServiceClosedApp.setGift();
        int giftId = ServiceClosedApp.giftId;
        if (giftId >= 0) {
            // The gifts list holds command indexes as strings, so the gift's picture is that
            // command's image.
            int img = CommandsFragment.getImage(activity, Integer.parseInt(ServiceClosedApp.gifts[giftId]));
            PopupWindow.showPopup(WEnums.PopupType.Gift, img, MainActivity.popupGift.headText,
                    MainActivity.popupGift.mainText + " " + ServiceClosedApp.giftsName[giftId],
                    MainActivity.popupGift.buttonText);
        }
    }

    /**
     * Taking the gift (close false) opens its command, stamps the time and restarts GiftService to
     * count the next day; closing only hides the popup.
     */
    public void closeGift(boolean close) {
        // Closed first, so an achievement that the gift reaches stays shown.
        PopupWindow.closePopup();
        if (!close) {
            MainActivity.buyer.setCommand(Integer.parseInt(ServiceClosedApp.gifts[ServiceClosedApp.giftId]));
            // Stamping the current time in milliseconds starts the wait for the next gift.
            ServiceClosedApp.setVar("gifts", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            Intent giftService = new Intent(activity, GiftService.class);
            // Stopping first makes the next start a fresh run of the service.
            activity.stopService(giftService);
            activity.startService(giftService);
            // A visible commands grid is rebuilt so the gifted command shows as open.
            if (MainActivity.fragment2.isVisible()) {
                MainActivity.fragment2.initViews();
            }
        }
    }
}
