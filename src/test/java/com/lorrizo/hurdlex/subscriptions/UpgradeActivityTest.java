/*
 * Exercises the upgrade screen while billing is unavailable. It should show the plan stored in
 * shared preferences and show no prices. Tapping Buy should start nothing, and a purchase that
 * cannot be acknowledged must not be granted. Both tests read and write, through prefs(), the same
 * preferences file the app uses.
 */
package com.lorrizo.hurdlex.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivityTest extends HurdlexTest {

    /**
     * Opens the app's own preference file, so the test sees exactly what the screen reads and
     * writes.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);
    }

    static String text(UpgradeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredPlanAndNoPricesWhileBillingIsUnavailable() {
        UpgradeActivity free = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        idle();
        assertEquals("Current Plan: FREE", text(free, R.id.tvCurrentPlan));
        // Prices are checked only for the absence of any digit, so a placeholder with any wording
        // passes.
        assertFalse(text(free, R.id.tvRipplePrice).matches(".*\\d.*"));
        assertFalse(text(free, R.id.tvSpinPrice).matches(".*\\d.*"));
        free.findViewById(R.id.btnBuySpin).performClick();
        idle();
        assertNull(shadowOf(free).getNextStartedActivity());

        // commit() writes synchronously, so the stored plan is in place before the next screen is
        // built and reads it; the stored type then appears upper-cased in the label.
        prefs().edit().putString(App.PREF_KEY_ACCOUNT_TYPE, "light").putInt(App.PREF_KEY_ACCOUNT_VALUE, 1).commit();
        UpgradeActivity light = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals("Current Plan: LIGHT", text(light, R.id.tvCurrentPlan));
    }

    @Test
    public void aPurchaseIsNotGrantedWhenItCannotBeAcknowledged() throws Exception {
        UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        idle();
        // The Purchase constructor parses this JSON and can throw a JSON exception, which is why
        // the test declares throws Exception.
        Purchase bought = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.lorrizo.hurdlex\","
                + "\"productId\":\"pro\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}", "sig");
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(bought);
        a.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchases);
        idle();
        // Neither key may exist afterwards, so even a partial write of the account fields fails
        // the test.
        assertFalse(prefs().contains(App.PREF_KEY_ACCOUNT_VALUE));
        assertFalse(prefs().contains(App.PREF_KEY_ACCOUNT_TYPE));
    }
}
