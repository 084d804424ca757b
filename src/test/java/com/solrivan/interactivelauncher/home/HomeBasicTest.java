/*
 * Drives the launcher's home screen under Robolectric through the Home helper. A first launch
 * hands off to setup, and a later launch asks for the microphone and then greets. Search text and
 * typed commands are checked by the intents they start. The Contacts provider returns fixed rows,
 * and the rows and tap helpers read and click the option list by each row's store key. freshBoard
 * empties the shared message ranking and the recorded launches before each test, so a test that
 * reads index 0 sees only its own output.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.app_launcher.FirstTimeActivity;
import com.solrivan.interactivelauncher.store.StoreItem;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 1-6: the home screen as the launcher, its search box, and the open/call/message/email commands typed on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class HomeBasicTest {

    /** The device's contacts with the WhatsApp call rows WhatsApp adds to the Data table. */
    public static class Contacts extends Home.Contacts {
        /**
         * Ignores the uri, projection, selection, args and sort, so every query gets the same four
         * rows. Alice's phone row and her two call rows share contact_id 1.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "contact_id", "display_name", "data1", "mimetype", "photo_thumb_uri"});
            c.addRow(new Object[]{1, 1, "Alice", "5550101", "vnd.android.cursor.item/phone_v2", null});
            c.addRow(new Object[]{2, 2, "Bob Stone", "5550202", "vnd.android.cursor.item/phone_v2", null});
            c.addRow(new Object[]{7, 1, "Alice", "5550101@s.whatsapp.net", "vnd.android.cursor.item/vnd.com.whatsapp.voip.call", null});
            c.addRow(new Object[]{8, 1, "Alice", "5550101@s.whatsapp.net", "vnd.android.cursor.item/vnd.com.whatsapp.video.call", null});
            return c;
        }
    }

    /**
     * Runs before each test so that assertions on message 0 or on launch 0 are not thrown off by
     * an earlier test in this class.
     */
    @Before
    public void freshBoard() {
        // The chat board outlives a test in this class's sandbox; a new process starts it empty.
        if (App.actionManager != null) App.actionManager.ranking.reset();
        // Launches.started is static, so without this clear it would keep the components launched
        // by earlier tests.
        Home.Launches.started.clear();
    }

    /**
     * Returns the referencedStoreKey of each adapter item in list order. Every item is cast to
     * StoreItem, so any other item type throws here.
     */
    private static List<String> rows(HomeActivity activity) {
        ListView list = activity.findViewById(R.id.optionGrid);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) keys.add(((StoreItem) list.getAdapter().getItem(i)).referencedStoreKey);
        return keys;
    }

    /**
     * A new View is built rather than taking the list's own row, and it carries the key as its
     * content description.
     */
    private static void tap(HomeActivity activity, String key) {
        ListView list = activity.findViewById(R.id.optionGrid);
        View row = new View(activity);
        row.setContentDescription(key);
        // The position comes from rows(), so a key that is not listed gives -1.
        list.performItemClick(row, rows(activity).indexOf(key), 0);
        // Idles three times so any intent the tap starts is recorded before the caller reads it.
        Home.idle(3);
    }

    private static void search(Home home, String text) {
        ((EditText) home.activity.findViewById(R.id.editSearch)).setText(text);
        // One idle lets the option list refresh for the new text before rows() reads it.
        Home.idle(1);
    }

    @Test
    public void homeOpensAsLauncher() {
        Application app = Home.device();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Only create runs, and no setup preference is stored yet, so home must start
        // FirstTimeActivity and finish itself.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, main).create();
        assertEquals(new ComponentName(app, FirstTimeActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(first.get().isFinishing());
        // The finished first activity is destroyed before the second launch.
        first.destroy();

        // Setup done, microphone not yet allowed: home asks for it and greets once it is granted.
        app.getSharedPreferences("IL_AUSER 1.0.3", Context.MODE_PRIVATE).edit().putString("IC Assistant", "IC Assistant").commit();
        // The microphone is denied so that the second home has to request it.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        Home.idle(3);
        // The request must carry code 105, because the same code is handed back to
        // onRequestPermissionsResult below.
        assertEquals(105, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted on the shadow first, and the result callback is then called by
        // hand; Robolectric does not deliver it on its own.
        home.onRequestPermissionsResult(105, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        Home.idle(2);
        // Index 0 and index 1 are the greeting only because freshBoard emptied the ranking.
        assertTrue(App.actionManager.ranking.getMessage(0).text.startsWith("Good "));
        assertTrue(App.actionManager.ranking.getMessage(1).text.startsWith("Hello "));
        assertEquals(View.VISIBLE, home.findViewById(R.id.aiInteractions).getVisibility());

        // Hour shown as one or two digits, a colon and two minute digits, for example "9:05" or
        // "14:30".
        assertTrue(((TextView) home.findViewById(R.id.hour)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        // "EEEE" formats today's full weekday name in the default locale, for example "Monday".
        assertTrue(((TextView) home.findViewById(R.id.monthYear)).getText().toString().contains(new SimpleDateFormat("EEEE").format(new Date())));
        GridView grid = home.findViewById(R.id.userApps);
        // Stays -1 if no grid child has the WhatsApp description. When several children match, the
        // last one wins.
        int whatsapp = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("application,com.whatsapp".equals(grid.getChildAt(i).getContentDescription())) whatsapp = i;
        }
        grid.performItemClick(grid.getChildAt(whatsapp), whatsapp, 0);
        Home.idle(2);
        // Launches records a ComponentName; the short form is the package, a slash, then the class
        // name relative to the package.
        assertEquals("com.whatsapp/.Main", Home.Launches.started.get(0).flattenToShortString());
    }

    @Test
    public void searchBoxListsAndOpens() throws Exception {
        // The store keeps paths lower-cased, as the device's storage matches names in any case; this host's does not.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
        // The name holds a space, which the store key encodes as %20.
        File plan = new File(Environment.getExternalStorageDirectory(), "holiday plan.pdf");
        plan.createNewFile();
        Home home = new Home();
        search(home, "a");
        // containsAll checks membership only, not the order of the rows.
        assertTrue(rows(home.activity).containsAll(List.of("alice,5550101", "application,com.example.calculator")));
        tap(home.activity, "alice,5550101");
        // Tapping a contact row dials its number.
        assertEquals("tel:5550101", home.started().get(0).getData().toString());

        search(home, "zqxv");
        // Text that matches nothing gives search and install rows for that text as the first two
        // rows.
        assertEquals(List.of("search zqxv", "install zqxv"), rows(home.activity).subList(0, 2));

        // The Files switch loads the files on its first tap and searches them on the next.
        home.activity.findViewById(R.id.switchFiles).performClick();
        Home.idle(3);
        home.activity.findViewById(R.id.switchFiles).performClick();
        search(home, "holiday");
        // The expected key is the absolute path lower-cased with each space turned into %20, so
        // ".../holiday plan.pdf" becomes ".../holiday%20plan.pdf".
        String file = plan.getAbsolutePath().toLowerCase().replace(" ", "%20");
        assertEquals(List.of(file), rows(home.activity));
        tap(home.activity, file);
        // The started intent carries the viewer intent in EXTRA_INTENT, and the file type is
        // checked on that inner intent.
        Intent view = home.started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void openAndUninstallApp() {
        // type returns the same Home, so calls chain. Opening an app shows up in Launches, not in
        // started().
        Home home = new Home().type("open calculator");
        assertEquals("com.example.calculator/.Main", Home.Launches.started.get(0).flattenToShortString());
        // Uninstall starts ACTION_DELETE with a package: uri naming the app.
        Intent delete = home.type("uninstall calculator").started().get(0);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.calculator", delete.getData().toString());
    }

    @Test
    public void callVariants() {
        Home home = new Home();
        // The provider is registered after Home is built and before the first call command.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent call = home.type("call alice").started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getData().toString());

        // Naming the app picks Alice's voip row, with _id 7.
        Intent voip = home.type("call alice on whatsapp").started().get(0);
        assertEquals("com.whatsapp", voip.getPackage());
        assertEquals("content://com.android.contacts/data/7", voip.getData().toString());
        assertEquals("vnd.android.cursor.item/vnd.com.whatsapp.voip.call", voip.getType());
        // "video call" picks the video row, with _id 8.
        Intent video = home.type("video call alice").started().get(0);
        assertEquals("content://com.android.contacts/data/8", video.getData().toString());
        assertEquals("vnd.android.cursor.item/vnd.com.whatsapp.video.call", video.getType());

        // Replies so far are read here, so the assertion after the speaker call sees only that
        // call's reply.
        home.replies();
        // "on speaker" still dials the plain tel: number.
        assertEquals("tel:5550101", home.type("call alice on speaker").started().get(0).getData().toString());
        assertEquals(List.of("Calling alice on speaker"), home.replies());
    }

    @Test
    public void sendMessageAfterConfirmation() {
        Home home = new Home().type("send message to alice see you soon");
        // Nothing starts until the dialog is confirmed.
        assertTrue(home.started().isEmpty());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("see you soon"));
        // The positive button confirms the send.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Home.idle(3);
        Intent sms = home.started().get(0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550101", sms.getData().toString());
        assertEquals("see you soon", sms.getStringExtra("sms_body"));

        Intent whatsapp = home.type("send message to alice on whatsapp see you").started().get(0);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The message text is form-encoded into the link, so "see you" becomes "see+you".
        assertEquals("https://api.whatsapp.com/send?phone=5550101&text=see+you", whatsapp.getData().toString());
    }

    @Test
    public void emailWithSubjectAndBody() {
        // The command reads as "email <body> to <address> for <subject>": "running late" goes into
        // EXTRA_TEXT and "meeting" into EXTRA_SUBJECT.
        Intent mail = new Home().type("email running late to bob@example.com for meeting").started().get(0);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:bob@example.com", mail.getData().toString());
        assertEquals("meeting", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("running late", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
