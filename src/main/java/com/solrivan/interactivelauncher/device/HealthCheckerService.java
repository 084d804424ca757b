/*
 * Runs as an unbound started service. On each start command it makes sure
 * AssistantMessagingService is running, issuing a stop and then a start when that service is not
 * listed as running. Then it handles the intent action. The health_service action, or no action at
 * all, registers an EventReceivers instance for boot, user-present and a test action, and starts
 * the contact service. The start_contact_service action only starts the contact service, and any
 * other action does nothing more. The contact service starts only when ContactService.running is
 * false and contacts permissions are granted. Every path returns START_NOT_STICKY, and onDestroy
 * unregisters the receiver.
 */
package com.solrivan.interactivelauncher.device;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.AssistantMessagingService;
import com.solrivan.interactivelauncher.EventReceivers;
import com.solrivan.interactivelauncher.Preference.UserPreference;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.device.contact.ContactService;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;

public class HealthCheckerService extends Service {

    private EventReceivers eventReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            if (eventReceiver != null) {
                unregisterReceiver(eventReceiver);
                // Clearing the field makes a repeated onDestroy skip the unregister call.
                eventReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            if (!isServiceRunning(AssistantMessagingService.class)) {//Start Messaging Service If not Running
                Intent i = new Intent(this, AssistantMessagingService.class);

                try {
                    // The stop request has its own catch, so a failure there does not prevent the
                    // start.
                    stopService(i);
                } catch (Exception ignored) {
                }
                startService(i);
            }
        } catch (Exception ignored) {
        }

        // A null intent skips all action handling; only the messaging-service check above runs.
        if (intent != null) {
            try {
                String action = intent.getAction();
                // Fills App.appContext when it has not been set yet, before the preference manager
                // is used.
                if (App.appContext == null)
                    App.appContext = this.getApplicationContext();

                UserPreference userPreference = UserPreferenceManager.getInstance().getPreference();
                // An empty or null action falls through to applyPreference, just like the
                // health_service action.
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.solrivan.interactivelauncher.health_service":
                            break;

                        case "com.solrivan.interactivelauncher.start_contact_service":
                            startContactService();
                            return Service.START_NOT_STICKY;

                        // Unknown actions return without registering receivers or starting the
                        // contact service.
                        default:
                            return Service.START_NOT_STICKY;
                    }
                }

                applyPreference(userPreference);
            } catch (Exception ex) {
                App.logError("Health_Check_service:onStartCommand=", ex);
            }
        }

        return Service.START_NOT_STICKY;
    }

    private void startContactService() {
        // Nothing happens when ContactService.running is already true.
        if (!ContactService.running) {

            PermissionStatus result = PermissionHelper.
                    checkPermissionsWithContext(PermissionHelper.contactsPermissions, getBaseContext());

            if (PermissionStatus.Granted.equals(result)) {
                try {
                    Intent i = new Intent("com.solrivan.interactivelauncher.contact_service");
                    // Restricting the action intent to this app's package means only this app's
                    // component can receive it.
                    i.setPackage(getPackageName());
                    this.startService(i);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void applyPreference(UserPreference userPreference) {
        registerEventReceivers();
        startContactService();
    }


    /**
     * Compares the class name against every running service that ActivityManager reports.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void registerEventReceivers() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("test.ic.intent");

        try {
            // Any earlier receiver is unregistered first, so repeated start commands replace the
            // registration rather than adding another.
            if (null != eventReceiver)
                unregisterReceiver(eventReceiver);

            eventReceiver = new EventReceivers();
            // This receiver is registered dynamically, and onDestroy removes it.
            registerReceiver(eventReceiver, filter);
        } catch (Exception ignored) {
        }
    }
}
