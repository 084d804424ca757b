/*
 * Handles a VIEW intent by asking the user, through UiMessenger, to confirm the URL as a
 * "WebActions" request, then opens HomeActivity and closes itself. Intents with any other action,
 * or no action, leave this activity open.
 */
package com.solrivan.interactivelauncher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;

public class BrowsableActivity extends com.solrivan.interactivelauncher.activity.LocaleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case (Intent.ACTION_VIEW):
                        Uri url = intent.getData();
                        UiMessenger.showConfirm(LauncherUtils.getStringWithLanguage(R.string.please_confirm), LauncherUtils.getStringWithLanguage(R.string.is_this_action_initiated_by_you),
                                url.toString(), "WebActions", LauncherUtils.getStringWithLanguage(R.string.ok), LauncherUtils.getStringWithLanguage(R.string.no_problem_i_will_reject_this));
                        // This activity does not wait for the user's answer; it opens home and
                        // finishes at once.
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                }
            }
        }
    }
}
