package com.solrivan.interactivelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import com.solrivan.interactivelauncher.ai.chat.ChatBoard;
import com.solrivan.interactivelauncher.ai.chat.ChatMessage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Test helper: a device with a few apps and contacts, and the home screen booted on it as Android starts it. */
public class Home {

    /**
     * Each entry is a package and its label; its main component is the package plus ".Main".
     */
    public static final String[][] APPS = {{"com.example.calculator", "Calculator"}, {"com.example.youtube", "YouTube"}, {"com.whatsapp", "WhatsApp"}};
    /**
     * Each entry is a name and a number; the provider gives them row ids 1 and 2 in this order.
     */
    public static final String[][] CONTACTS = {{"Alice", "5550101"}, {"Bob Stone", "5550202"}};

    public final ActivityController<HomeActivity> controller;
    /**
     * Index of the next board message that replies() has not returned yet.
     */
    private int repliesSeen;

    /** LauncherApps as the device has it, keeping the components it was asked to start. Tests that open apps use @Config(shadows = Home.Launches.class). */
    @Implements(LauncherApps.class)
    public static class Launches extends ShadowLauncherApps {
        /**
         * Static, so it outlives each Home and each test; callers must clear it.
         */
        public static final List<ComponentName> started = new ArrayList<>();

        @Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, Rect bounds, Bundle options) {
            started.add(component);
        }
    }
    public final HomeActivity activity;

    /** The device's contacts, as the Phone provider lists them. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with all contacts and the same columns, whatever the selection,
         * arguments or sort.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI});
            for (int i = 0; i < CONTACTS.length; i++) {
                // _ID and CONTACT_ID are both i + 1, so ids start at 1.
                cursor.addRow(new Object[]{i + 1, i + 1, CONTACTS[i][0], CONTACTS[i][1], null});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Prepares the device; call before anything of the app runs. */
    public static Application device() {
        // Frames come every 16 ms of the looper's clock, so the endless aura animation lets idling end.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The user has granted every permission the manifest asks for.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        for (String[] a : APPS) {
            ComponentName component = new ComponentName(a[0], a[0] + ".Main");
            // "IfNotPresent" lets device() run more than once in the same test without adding the
            // app twice.
            ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            // Sets the label on both the activity and its application, so it reads the same
            // whichever one is loaded.
            activity.nonLocalizedLabel = a[1];
            activity.applicationInfo.nonLocalizedLabel = a[1];
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The MAIN/LAUNCHER filter makes these apps show up as launchable.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        // Registered under the contacts authority, so Phone queries reach the Contacts class
        // above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        return app;
    }

    /** The device, a finished first-time setup, and the home screen started with MAIN/HOME. */
    public Home() {
        Context context = device();
        // Written with commit before the activity is built, so home starts with first-time setup
        // already done.
        context.getSharedPreferences("IL_AUSER 1.0.3", Context.MODE_PRIVATE).edit().putString("IC Assistant", "IC Assistant").commit();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        activity = controller.get();
        // Three seconds of looper time let the startup work settle before a test begins.
        idle(3);
    }

    /** Runs the main looper for the given seconds of its clock, giving the app's worker threads real time too. */
    public static void idle(int seconds) {
        // Five steps per second, each sleeping 40 ms of real time and advancing the looper 200 ms.
        // For example, idle(3) is 15 steps: 600 ms real and 3000 ms of looper time.
        for (int i = 0; i < seconds * 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Types the command on the home screen's keyboard and presses go. */
    public Home type(String command) {
        WebView keyboard = activity.findViewById(R.id.webViewKeyboard);
        // The bridge registered under "keyboard". The cast fails if the app registers a different
        // type there.
        HomeActivity.JavascriptBridge bridge = (HomeActivity.JavascriptBridge) shadowOf(keyboard).getJavascriptInterface("keyboard");
        bridge.pressKey(command);
        // The idle between the key and go lets the typed text be taken before the action runs.
        idle(1);
        bridge.actionPressed("go");
        idle(3);
        return this;
    }

    /** The activities started since the last call. */
    public static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // Empties the queue, so a later call returns only newer intents.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /** The chat board's messages added since the last call; a skills card's text is followed by its skills. */
    public List<String> replies() {
        List<String> texts = new ArrayList<>();
        ChatBoard board = App.actionManager.ranking;
        // Continues from the last read. If the board shrinks below repliesSeen, nothing is
        // returned.
        for (; repliesSeen < board.getMessageCount(); repliesSeen++) {
            ChatMessage message = board.getMessage(repliesSeen);
            if (message.skills == null) {
                texts.add(message.text);
                continue;
            }
            // String.valueOf turns a null text into "null" instead of throwing.
            StringBuilder text = new StringBuilder(String.valueOf(message.text));
            for (int s = 0; s < message.skills.size(); s++) {
                // For example: "text: neon lights = open calculator; k2 = a2".
                text.append(s == 0 ? ": " : "; ").append(message.skills.get(s).key).append(" = ").append(message.skills.get(s).action);
            }
            texts.add(text.toString());
        }
        return texts;
    }

    /** The stand-in's path for an address the app builds itself: the config host, and the gaana, saavn and youtube song pages; else null. */
    static String standInPath(URI uri) {
        if ("www.config-host.example".equals(uri.getHost())) return uri.getPath();
        String site = uri.getHost().replaceAll("^www\\.|\\.com$", "");
        return site.matches("gaana|saavn|youtube") ? "/" + site + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) : null;
    }

    /** Routes the addresses the app builds itself (third-party https pages, the config host) to the stand-in server over http. */
    public static void route() {
        // HttpURLConnection asks the default ResponseCache before going to the network. A response
        // returned here means no request is sent, for every connection in the process.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
                String path = standInPath(uri);
                // Returning null lets the request go to the network as usual.
                if (path == null) return null;
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
                // Without this, the local request would consult this same cache again.
                c.setUseCaches(false);
                int code = c.getResponseCode();
                // Codes of 400 and above come on the error stream. That stream can be null, which
                // gives an empty body.
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                // HttpURLConnection reads the status code from the header stored under the null
                // key; the reason text "X" is not read.
                Map<String, List<String>> head = Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 " + code + " X"));
                // An https connection expects a SecureCacheResponse; no certificate or principal
                // is given.
                return new SecureCacheResponse() {
                    public Map<String, List<String>> getHeaders() { return head; }
                    public InputStream getBody() { return new ByteArrayInputStream(body); }
                    public String getCipherSuite() { return null; }
                    public List<Certificate> getLocalCertificateChain() { return null; }
                    public List<Certificate> getServerCertificateChain() { return null; }
                    public Principal getPeerPrincipal() { return null; }
                    public Principal getLocalPrincipal() { return null; }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Returning null means no response is ever stored.
                return null;
            }
        });
    }

    /** Everything the app said with TextToSpeech. */
    public static List<String> spoken() {
        // Reads only the most recent TextToSpeech instance, so speech from earlier instances is
        // left out.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? new ArrayList<>() : shadowOf(tts).getSpokenTextList();
    }
}
