package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the store's purchase screen: it finishes at once with RESULT_OK and the item in
 * INAPP_PURCHASE_DATA when the item is paid, with RESULT_CANCELED otherwise.
 */
public class BillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemId = getIntent().getStringExtra(InAppBilling.ITEM_ID);
        if (InAppBilling.paid.contains(itemId)) {
            InAppBilling.owned.add(itemId);
            setResult(RESULT_OK, new Intent().putExtra(InAppBilling.INAPP_PURCHASE_DATA, itemId));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
