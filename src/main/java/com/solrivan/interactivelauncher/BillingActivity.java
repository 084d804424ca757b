/*
 * Lists premium features from a string array resource. Unless the preference marks the full
 * version, it connects a BillingManager when the screen starts and again on each purchaseIc tap,
 * and ends the connection in onDestroy.
 */
package com.solrivan.interactivelauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;

public class BillingActivity extends com.solrivan.interactivelauncher.activity.LocaleActivity {

    BillingManager billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        startPurchaseFlow();
        ListView list = findViewById(R.id.features);

        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.premium_features,  R.layout.simple_list_item);
        list.setAdapter(arrayAdapter);
    }

    private void startPurchaseFlow() {
        // Full-version users get no manager, which leaves billing null.
        if (!UserPreferenceManager.getInstance().getPreference().isFullVersion) {
            Intent intent = getIntent();
            if (intent != null) {
                // A launch_purchase extra flags the manager to request a purchase once its
                // connection starts.
                if (intent.getBooleanExtra("launch_purchase", false)) {
                    billing = new BillingManager(this);
                    billing.purchaseRequested = true;
                } else {
                    billing = new BillingManager(this);
                }
                billing.startConnection();
            }
        }
    }

    /**
     * Click handler taking the tapped View; each call builds a new BillingManager.
     */
    public void purchaseIc(View view) {
        startPurchaseFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billing != null)
            billing.endConnection();
    }
}
