/*
 * Buys the disable_advertising item through BillingStandIn and records the answer. getInstance
 * keeps one instance and binds it to the activity passed last, so the purchase launch and any
 * toast use that activity. onActivityResult passes the result on to the billing object, and
 * onPurchaseFinished handles the answer.
 */
package com.calriren.scp.foundation.db.online;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import billing.BillingStandIn;

/**
 * Purchase of the ad-removal item. One instance, bound to the activity that asked last.
 */
public class PurchaseContainer implements BillingStandIn.OnPurchaseFinishedListener {
    static final String SKU_DISABLE_ADVERTISING = "disable_advertising";
    static final String KEY_IS_ADVERTISING_DISABLED = "is_advertising_disabled";
    private static final int REQUEST_CODE_PURCHASE = 10001;
    private static PurchaseContainer sPurchaseContainer;
    private final BillingStandIn mBilling = new BillingStandIn();
    private Activity mActivity;

    public static PurchaseContainer getInstance(Activity activity) {
        if (sPurchaseContainer == null) {
            sPurchaseContainer = new PurchaseContainer();
        }
        // Rebound on every call, so an older activity that asked before is replaced.
        sPurchaseContainer.mActivity = activity;
        return sPurchaseContainer;
    }

    public void makePurchaseForDisableAdvertising() {
        mBilling.launchPurchaseFlow(mActivity, SKU_DISABLE_ADVERTISING, REQUEST_CODE_PURCHASE, this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBilling.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPurchaseFinished(boolean isPaid, String sku) {
        // A paid answer stores true under KEY_IS_ADVERTISING_DISABLED. An unpaid answer stores
        // nothing and only shows a toast. The sku argument is not checked.
        if (isPaid) {
            Variables.getInstance(mActivity).getSharedPreferences().edit().putBoolean(KEY_IS_ADVERTISING_DISABLED, true).apply();
        } else {
            Toast.makeText(mActivity, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
        }
    }
}
