/*
 * Fills the contacts provider with given name and number pairs, says "update contacts" until home
 * reports "Contacts updated", and checks that "call bob" lists both Bobs and calls the one tapped.
 * homeWith and pick are static, and MatchRulesTest imports them for its own cases.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: "call bob" with two Bobs among the contacts lists both, and the one picked is called. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    /** The device's contacts once the user has added some. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so homeWith sets it before registering the provider, and every provider instance
         * serves the same pairs.
         */
        static String[][] rows;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores its arguments; row i gets _id and contact_id i + 1 and no photo.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI});
            // Each pair is read as [display name, number].
            for (int i = 0; i < rows.length; i++) cursor.addRow(new Object[]{i + 1, i + 1, rows[i][0], rows[i][1], null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Home, after the user added these contacts and said "update contacts". */
    static Home homeWith(String[]... contacts) {
        Home home = new Home();
        // The rows must be set before the provider is registered and queried.
        Contacts.rows = contacts;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        home.type("update contacts");
        // Idles at most ten times and stops as soon as the update is confirmed.
        for (int i = 0; i < 10 && !home.replies().contains("Contacts updated"); i++) Home.idle(1);
        // Launches so far are read off here, as the tests take started().get(0) as their own call.
        home.started();
        return home;
    }

    /** Taps the row of the pick list that shows this contact. */
    static void pick(Home home, String key) {
        ListView list = home.activity.findViewById(R.id.optionGrid);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter. Its content description is the key,
            // for example "bob_marley,5550303".
            android.view.View row = list.getAdapter().getView(i, null, list);
            // No break: every row whose key matches is clicked, with i passed as both position and
            // id.
            if (row.getContentDescription().toString().equals(key)) list.performItemClick(row, i, i);
        }
        Home.idle(3);
    }

    @Test
    public void pickListCallsTheBobPicked() {
        Home home = homeWith(new String[]{"Bob Stone", "5550202"}, new String[]{"Bob Marley", "5550303"});
        home.type("call bob");
        ListView list = home.activity.findViewById(R.id.optionGrid);
        // Exactly two rows, one for each Bob.
        assertEquals(2, list.getAdapter().getCount());
        pick(home, "bob_marley,5550303");
        Intent call = home.started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550303", call.getDataString());
    }
}
