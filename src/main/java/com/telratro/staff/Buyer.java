/*
 * Keeps unlock flags through ServiceClosedApp, where any non-empty value means open. checkCommands
 * and checkVoices set the free items and then replay every owned purchase from the billing
 * library. buy and buyAll open the store's buy screen with startActivityForResult, and the host
 * activity must pass its results to onActivityResultBuyer. Unlocks from ads or gifts go through
 * setCommand and setVoice, which also count an achievement.
 */
package com.telratro.staff;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBilling;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.utils.ServiceClosedApp;

/**
 * Keeps which commands and voices are open, under "commands_<i>" and "voices_<i>", and buys the
 * locked ones from the store. An item's store id is its key; "all" opens everything.
 */
public class Buyer {
    /**
     * This request code tells the store's answer apart from other results, such as the share
     * sheet's.
     */
    public static final int BUY_REQUEST = 1001;
    private static final String ALL = "all";
    private Activity activity;

    public Buyer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the free commands and every command the store says is owned.
     */
    public void checkCommands() {
        // For example, START_COMMANDS_COUNT of 3 writes commands_0 to commands_2.
        openFirst("commands_", WConstants.START_COMMANDS_COUNT);
        checkOwned();
    }

    public void checkVoices() {
        openFirst("voices_", WConstants.START_RECORD_COUNT);
        checkOwned();
    }

    /**
     * Opens the first count items of a kind ("commands_" or "voices_").
     */
    private void openFirst(String kind, int count) {
        for (int i = 0; i < count; i++) {
            ServiceClosedApp.setVar(kind + i, "1");
        }
    }

    private void checkOwned() {
        // Each purchase's id is also its storage key, such as voices_4, so it is written as it is.
        for (String item : InAppBilling.getPurchases()) {
            open(item);
        }
    }

    private void open(String item) {
        // The id all writes every command and voice flag instead of a key of its own.
        if (item.equals(ALL)) {
            openFirst("commands_", WConstants.COMMANDS_COUNT);
            openFirst("voices_", WConstants.RECORD_COUNT);
        } else {
            ServiceClosedApp.setVar(item, "1");
        }
    }

    public boolean checkVoice(int i) {
        // Any stored value counts as open, not only "1".
        return !ServiceClosedApp.getVar("voices_" + i).equals("");
    }

    public void setCommand(int i) {
        ServiceClosedApp.setVar("commands_" + i, "1");
        Achieves.countAchieve(WEnums.AchieveTypes.OpenMessage);
    }

    public void setVoice(int i) {
        ServiceClosedApp.setVar("voices_" + i, "1");
        Achieves.countAchieve(WEnums.AchieveTypes.OpenVioce);
    }

    /**
     * Buys the item the Buy popup was opened for.
     */
    public void buy() {
        // Any type other than CatCommand buys a voice: CatVoice with unityOpenId 2 gives the store
        // id voices_2.
        String kind = MainActivity.unityType == WEnums.UnityType.CatCommand ? "commands_" : "voices_";
        purchase(kind + MainActivity.unityOpenId);
    }

    public void buyAll() {
        purchase(ALL);
    }

    private void purchase(String item) {
        activity.startActivityForResult(InAppBilling.getBuyIntent(activity, item), BUY_REQUEST);
    }

    /**
     * Takes the store's answer. Returns false when the request isn't a purchase. A paid answer
     * opens the item the popup was opened for (and everything for "all") and redraws its screen.
     */
    public boolean onActivityResultBuyer(int requestCode, int resultCode, Intent data) {
        if (requestCode != BUY_REQUEST)
            return false;

        if (resultCode == Activity.RESULT_OK) {
            // The Buy popup closes first, so an achievement that the unlock reaches stays shown.
            PopupWindow.closePopup();
            // The purchase data extra names the bought item, which open treats either as a key or
            // as all.
            open(data.getStringExtra(InAppBilling.INAPP_PURCHASE_DATA));
            ((MainActivity) activity).onOpenLock();
        }
        // Returns true for every buy request, paid or cancelled, so the caller knows the result
        // was handled.
        return true;
    }
}
