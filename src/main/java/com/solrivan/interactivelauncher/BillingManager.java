/*
 * Wraps the Play Billing client for a single in-app product, "ic_assistant_premium_version".
 * startConnection has to be called first because it creates billingClient. Once setup succeeds,
 * the caller-set flags pick the path: restoreRequested restores, purchaseRequested starts a
 * purchase, and otherwise owned purchases are checked quietly. Purchases are acknowledged, then
 * the full version is enabled through UserPreferenceManager and the UI is told to refresh through
 * UiMessenger messages. The flags must be set before startConnection for setup to act on them.
 */
package com.solrivan.interactivelauncher;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BillingManager {

    public boolean purchaseRequested;
    public boolean restoreRequested;
    private Activity activity;
    private BillingClient billingClient;

    public BillingManager(Activity context) {
        activity = context;
    }

    public void startConnection() {
        // Receives every purchase result, including flows launched by queryAndPurchase. Only OK
        // results with a list are processed, and only PURCHASED items that are not yet
        // acknowledged are acknowledged. The entitlement is granted inside the acknowledgement
        // callback.
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                // Acknowledge purchase and grant entitlement to the user.
                                AcknowledgePurchaseParams consumeParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                billingClient.acknowledgePurchase(consumeParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        UserPreferenceManager.getInstance().enableFullVersion();
                                        UiMessenger.queueSpeech("SHOW_INTERACTIONS_INIT");
                                        UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.thanks_purchase));
                                        activity.startActivity(new Intent(activity, HomeActivity.class));
                                        // A second UPDATE_ACTIVITY_UI message is posted 6000 ms
                                        // after HomeActivity is started.
                                        new Timer().schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                UiMessenger.enqueueMessage("UPDATE_ACTIVITY_UI", null);
                                            }
                                        }, 6000);
                                    }
                                });
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.USER_CANCELED) {

                } else if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // An already-owned item is treated as a purchase: the full version is enabled,
                    // the UI is told to refresh, and the hosting activity is closed.
                    UserPreferenceManager.getInstance().enableFullVersion();
                    UiMessenger.enqueueMessage("UPDATE_ACTIVITY_UI", null);
                    activity.finish();
                }
            }
        };

        // The library refuses to build a client unless enablePendingPurchases is called.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(listener)
                .enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only reported by posting INIT_BILLING through UiMessenger. This
                // class does not reconnect by itself.
                UiMessenger.enqueueMessage("INIT_BILLING", null);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Users already marked as full version skip every query and purchase path.
                    if (UserPreferenceManager.getInstance().getPreference().isFullVersion) {
                        return;
                    }
                    if (restoreRequested) {
                        checkExistingPurchases();
                    } else if (purchaseRequested) {
                        queryAndPurchase(activity, true);
                    } else {
                        // The default path reads cached purchases synchronously and enables the
                        // full version at the first PURCHASED item. Unlike checkExistingPurchases,
                        // it posts no UI message and keeps the connection open.
                        Purchase.PurchasesResult p = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        if (p != null) {
                            List<Purchase> purchaseList = p.getPurchasesList();
                            if (purchaseList != null && purchaseList.size() > 0) {
                                for (Purchase purchase : purchaseList) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        UserPreferenceManager.getInstance().enableFullVersion();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Returns at once when purchase is false. Otherwise it asks asynchronously for the product's
     * details and launches the billing flow only for the matching SKU. The outcome arrives later
     * in the listener set up by startConnection, so billingClient must already exist.
     */
    public void queryAndPurchase(final Activity activity, final boolean purchase) {
        if (!purchase) {
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add("ic_assistant_premium_version");
        SkuDetailsParams.Builder params = SkuDetailsParams
                .newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                // Any other SKU in the response is skipped, and the loop stops
                                // after the first match.
                                if (!"ic_assistant_premium_version".equals(skuDetails.getSku())) {
                                    continue;
                                }
                                if (purchase) {
                                    // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();
                                    billingClient.launchBillingFlow(activity, flowParams);
                                }
                                break;
                            }
                        }
                    }
                });

    }

    /**
     * Reads cached purchases synchronously. At the first PURCHASED item it enables the full
     * version, posts UPDATE_ACTIVITY_UI and closes the connection. Nothing happens when no owned
     * purchase is found.
     */
    public void checkExistingPurchases() {
        Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchases != null) {
            List<Purchase> purchaseList = purchases.getPurchasesList();
            if (purchaseList != null && purchaseList.size() > 0) {
                for (Purchase purchase : purchaseList) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        UserPreferenceManager.getInstance().enableFullVersion();
                        UiMessenger.enqueueMessage("UPDATE_ACTIVITY_UI", null);
                        endConnection();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The null check makes this harmless before startConnection, and any exception while ending
     * the connection is ignored.
     */
    public void endConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception ex) {
            }
        }
    }
}
