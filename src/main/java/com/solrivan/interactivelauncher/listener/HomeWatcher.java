/*
 * Keeps one shared watcher that registers a receiver for close-system-dialogs broadcasts and
 * passes the broadcast's reason on to a HomeListener. getInstance builds and registers a new
 * watcher only when none exists or the last one was unregistered, and only if a listener is given.
 * Until unregister is called, getInstance keeps returning the current watcher with its first
 * listener.
 */
package com.solrivan.interactivelauncher.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.solrivan.interactivelauncher.App;

/**
 * Watches home and recent-apps key presses through CLOSE_SYSTEM_DIALOGS broadcasts.
 */

public class HomeWatcher {
    @SuppressLint("StaticFieldLeak")
    private static HomeWatcher instance = null;
    private Context context;
    private IntentFilter filter;
    private HomeReceiver receiver;
    private HomeListener listener;
    /**
     * Static, so it follows the latest watcher's receiver. unregister clears it even when
     * unregistering throws, which lets getInstance build a fresh watcher.
     */
    static boolean isRegistered;

    private HomeWatcher(Context context, HomeListener listener) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.listener = listener;
        receiver = new HomeReceiver();
        context.registerReceiver(receiver, filter);
        isRegistered = true;
    }

    /**
     * A null listener never creates anything; the call just returns the current instance, which is
     * null before the first call that passes a listener.
     */
    public static HomeWatcher getInstance(Context context, HomeListener listener) {
        if (instance == null || !isRegistered) {
            if (listener != null) {
                instance = new HomeWatcher(context, listener);
            }
        }
        return instance;
    }

    public void unregister() {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                App.logDebug("HomeWatcher:unRegisterReceiver:" + e.getMessage());
            }
            isRegistered = false;
        }
    }

    class HomeReceiver extends BroadcastReceiver {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "globalactions";
        final String SYSTEM_RECENT_APPS_KEY = "recentapps";
        final String SYSTEM_HOME_KEY_LONG = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            assert action != null;
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        // A reason of homekey calls onHome and recentapps calls onRecentApps. Any
                        // other reason, such as globalactions, is only logged.
                        if (reason.equals(SYSTEM_HOME_KEY_LONG)) {
                            listener.onHome();
                        } else if (reason.equals(SYSTEM_RECENT_APPS_KEY)) {
                            listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }
}
