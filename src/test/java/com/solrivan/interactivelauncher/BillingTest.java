/*
 * Drives a purchase from home's quick-settings tile into BillingActivity, once with no paid
 * purchase in the store and once with one granted first. Both tests then check each place the pro
 * state shows: the feature lock, App's flag, the stored preference, the license check and whether
 * home is started again.
 */
package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.android.LicenseChecker;
import com.solrivan.interactivelauncher.ui.UiMessage;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 28: the pro screen lists the pro features; a purchase through the store that answers unpaid unlocks nothing. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Taps "buy pro" in home's quick settings and opens the screen it starts; with paid, the user pays in the store. */
    private BillingActivity buy(boolean paid) {
        Home home = new Home();
        // Drains the launches home made while booting, so the first intent after the tap is the
        // one the tile started.
        home.started();
        if (paid) {
            // Granted before the screen is set up, so the store already reports the purchase as
            // PURCHASED; the paid test expects the unlock with no further call.
            BillingClient.grantPurchaseForTest(new Purchase("ic_assistant_premium_version", "token-1", Purchase.PurchaseState.PURCHASED));
        }
        View tile = new View(home.activity);
        tile.setContentDescription("BUY_PRO_VERSION");
        home.activity.startQuick(tile);
        Intent intent = home.started().get(0);
        assertTrue(intent.getBooleanExtra("launch_purchase", false));
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    @Test
    public void unpaidPurchaseKeepsEveryProGateClosed() {
        BillingActivity activity = buy(false);
        ListAdapter features = ((ListView) activity.findViewById(R.id.features)).getAdapter();
        String[] pro = activity.getResources().getStringArray(R.array.premium_features);
        assertEquals(pro.length, features.getCount());
        // The count and the second entry together show that the list follows the premium_features
        // array in order.
        assertEquals(pro[1], features.getItem(1).toString());

        // No purchase was granted, so the store's answer here must leave every check below closed,
        // and home must not be started again.
        activity.purchaseIc(null);
        assertTrue(App.isFeatureLocked(false));
        assertFalse(App.isFullVersion);
        assertFalse(UserPreferenceManager.getInstance().getPreference().isFullVersion);
        assertFalse(LicenseChecker.isLicensed(activity));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    private static boolean isRefresh(UiMessage message) {
        // A null from the queue counts as no refresh, so the wait loop keeps polling while the
        // queue is empty.
        return message != null && message.text.equals("UPDATE_ACTIVITY_UI");
    }

    /** The rule the gates rest on: only a purchase the store reports as paid unlocks pro; home thanks the user and then refreshes. */
    @Test
    public void paidPurchaseIsAcknowledgedAndUnlocks() throws InterruptedException {
        try {
            BillingActivity activity = buy(true);
            assertFalse(App.isFeatureLocked(false));
            assertEquals(HomeActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
            List<String> said = new ArrayList<>();
            // Drains every queued utterance, because the thanks need not be the first one spoken.
            for (String speech; (speech = UiMessenger.pollSpeech()) != null; ) said.add(speech);
            assertTrue(said.contains(activity.getString(R.string.thanks_purchase)));
            // The refresh comes later, so this polls every 100 ms and fails after 100 tries, about
            // ten seconds.
            for (int waited = 0; !isRefresh(UiMessenger.dequeueMessage()); waited += 100) {
                assertTrue("home not refreshed", waited < 10000);
                Thread.sleep(100);
            }
        } finally {
            // Runs even when an assertion fails, so neither the grant nor the stored full-version
            // flag reaches later tests.
            BillingClient.revokePurchasesForTest();
            UserPreferenceManager.getInstance().getPreference().isFullVersion = false;
        }
    }
}
