/*
 * Presses the disable-advertising button on a newly built settings screen and checks what the
 * purchase leaves behind. An unpaid answer leaves no preference key and shows a toast; a paid
 * answer sets the key and shows no toast. BillingStandIn.setPaidForTest chooses the answer, and
 * the @After method sets it back to unpaid for later tests.
 */
package com.calriren.scp.foundation.db.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calriren.scp.foundation.db.online.settings.SettingsDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import billing.BillingStandIn;

public class PurchaseTest extends AppTestBase {

    @After
    public void answerUnpaidAgain() {
        BillingStandIn.setPaidForTest(false);
    }

    private void pressDisableAdvertising() {
        SettingsDialogActivity settings = Robolectric.buildActivity(SettingsDialogActivity.class).setup().get();
        settings.findViewById(R.id.buttonDisableAdvertising).performClick();
    }

    @Test
    public void unpaidAnswerStoresNothingAndTellsTheUser() {
        pressDisableAdvertising();
        // contains() checks that the key is missing altogether, not just stored as false.
        assertFalse(Variables.getInstance(context).getSharedPreferences().contains(PurchaseContainer.KEY_IS_ADVERTISING_DISABLED));
        assertEquals(context.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidAnswerIsStored() {
        BillingStandIn.setPaidForTest(true);
        pressDisableAdvertising();
        assertTrue(Variables.getInstance(context).getSharedPreferences().getBoolean(PurchaseContainer.KEY_IS_ADVERTISING_DISABLED, false));
        assertNull(ShadowToast.getLatestToast());
    }
}
