/*
 * Runs as a started Android service that watches the contacts provider and asks the app's store to
 * reload contacts when the number of contacts changes. onStartCommand, for its one recognised
 * action, records the current count in lastCount and registers contentObserver if contacts
 * permission is granted. On each provider change the observer recounts, compares with lastCount
 * and, on a difference, starts a worker thread that calls StoreManager.refreshContacts. lastCount
 * is read and written both by the observer and by that worker thread. onDestroy clears the running
 * flag and unregisters the observer.
 */
package com.solrivan.interactivelauncher.device.contact;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.store.StoreManager;

public class ContactService extends Service {

    public static boolean running;


    private int lastCount;
    /**
     * Created during field initialisation with a Handler on the constructing thread's Looper, so
     * onChange is delivered to that thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                super.onChange(selfChange);
                final int count = ContactService.this.getContactCount();
                // The two comparisons together hold only when count equals lastCount, so any rise
                // or fall (for example 40 to 41, or 40 to 39) reaches onContactCountChanged.
                if (count >= lastCount && count <= lastCount) {
                    // count unchanged
                } else {
                    onContactCountChanged(count);
                }

                // Stored after the worker is started, so the worker, which reads lastCount when it
                // runs, may already see this new count.
                lastCount = count;

            } catch (Exception e) {
            }
        }
    };

    /**
     * Counts every row of ContactsContract.Contacts with no projection or filter. Returns 0 for a
     * null cursor or any exception, so an empty address book and a failed query give the same
     * result.
     */
    private int getContactCount() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception ignore) {
            App.logDebug("ContactService:+GetContactCount:" + ignore.getMessage());
        } finally {
            // The finally closes the cursor on the success path as well as after an exception.
            if (cursor != null)
                cursor.close();
        }

        return 0;
    }

    private void onContactCountChanged(final int count) {

        final Thread thread = ThreadUtils.prepareThread(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StoreManager store = App.getStore();
                    if (store != null) {
                        // A lastCount of 0 means no contacts or a failed count, and in that case
                        // refreshContacts is skipped.
                        if (lastCount != 0) {
                            store.refreshContacts();
                            lastCount = count;
                        }
                    }
                } catch (Exception ex) {
                    App.logError("ContactService:onChange", ex);
                }
            }
        }));

        thread.start();


    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is reached only through start requests.
        return null;
    }

    @Override
    public void onDestroy() {

        // Cleared before teardown so other code stops treating the service as active.
        running = false;
        super.onDestroy();

        try {
            if (contentObserver != null)
                getContentResolver().unregisterContentObserver(contentObserver);

        } catch (Exception ex) {
            App.logError("", ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // A null intent, which Android can pass when it recreates a START_STICKY service,
            // throws here into the outer catch, and then no observer is registered.
            final String action = intent.getAction();
            if (action != null)
                switch (action) {
                    case "com.solrivan.interactivelauncher.contact_service":
                        // The baseline is taken before registering, so the first change is
                        // compared against the count at start.
                        lastCount = getContactCount();
                        try {
                            if (PermissionStatus.Granted.equals(PermissionHelper.checkPermissions(PermissionHelper.contactsPermissions)))
                                getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contentObserver);
                            // Set whenever the permission check does not throw, even when
                            // permission is missing and no observer was registered.
                            ContactService.running = true;
                        } catch (Exception ex) {
                            ContactService.running = false;
                        }
                        break;
                }
        } catch (Exception ex) {

        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
