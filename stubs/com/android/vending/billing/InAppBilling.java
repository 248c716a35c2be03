package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid:
 * a purchase ends with RESULT_CANCELED and nothing is owned, unless a test's own call to setPaid
 * says the store will take the payment for that item.
 */
public class InAppBilling {
    public static final String ITEM_ID = "ITEM_ID";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    public static final Set<String> paid = new HashSet<String>();
    public static final Set<String> owned = new HashSet<String>();

    public static void setPaid(String itemId) {
        paid.add(itemId);
    }

    /**
     * The intent of the store's purchase screen, to start for a result.
     */
    public static Intent getBuyIntent(Context context, String itemId) {
        return new Intent(context, BillingActivity.class).putExtra(ITEM_ID, itemId);
    }

    public static List<String> getPurchases() {
        return new ArrayList<String>(owned);
    }
}
