package com.solrivan.interactivelauncher.localization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.chatform.SkillManager;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocalizationLoaderTest {

    private HttpServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(8089);
        // Granted before the language update asks for downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Cleared first, so each test starts from the bundled skills only.
        reset(SkillManager.class);
        home = new Home();
        // As the home screen's start-up timer does before any notification can come.
        ConfigManager.load(App.appContext);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // English is restored, and the singletons are cleared, so later tests start without the
        // downloaded strings and skills.
        LauncherUtils.setLocale("en");
        reset(LocalizedStrings.class);
        reset(SkillManager.class);
    }

    /** The downloaded strings and skills are process-wide singletons; later tests start without them. */
    private static void reset(Class<?> singleton) throws Exception {
        // Throws NoSuchFieldException if the singleton's field is not named instance.
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The user's language, then the "update language" notification: strings and skills in that language. */
    private void updateLanguage(String language) {
        LauncherUtils.setLocale(language);
        // The notification's intent reaches home as a new intent through its controller.
        home.controller.newIntent(new Intent("ic.intent.action.update_language"));
    }

    /** Hindi strings replace the bundled ones they name, the others stay; the Hindi skills are added. */
    @Test
    public void hindiStringsAndSkills() throws Exception {
        updateLanguage("hi");
        // Skills and strings arrive separately, so this polls for up to 100 seconds until both are
        // in.
        for (int i = 0; i < 100 && (SkillManager.getInstance().getSkillByKey("गाना") == null
                || LauncherUtils.getStringWithLanguage(R.string.message).equals("Message")); i++) {
            Home.idle(1);
        }
        assertEquals("संदेश", LauncherUtils.getStringWithLanguage(R.string.message));
        assertEquals("{0} चल रहा है", LocalizedStrings.getLocalizedByName("Playing"));
        // The Hindi strings do not name app_name, so the bundled one stays.
        assertEquals("IC Assistant", LauncherUtils.getStringWithLanguage(R.string.app_name));
        assertEquals("टॉर्च चालू करो", SkillManager.getInstance().getSkillByKey("टॉर्च").action);
    }

    /** A language the server does not know keeps the bundled strings and the skills as they were. */
    @Test
    public void unknownLanguage() throws Exception {
        // Counted before the update, to show it does not change.
        int skills = SkillManager.getInstance().getSkillPhrases().size();
        updateLanguage("de");
        // There is nothing to poll for, so home idles a fixed eight seconds.
        Home.idle(8);
        assertEquals("Message", LauncherUtils.getStringWithLanguage(R.string.message));
        assertEquals(skills, SkillManager.getInstance().getSkillPhrases().size());
    }
}
