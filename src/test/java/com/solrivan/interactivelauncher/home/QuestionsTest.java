/*
 * Checks the replies home gives to typed questions about the time, the date, the day, the weather
 * and its own name. Each test gets a local HTTP server from MediaTest.standIn and a fresh Home. It
 * reads Home's started intents and replies once before the test, so later reads hold only what the
 * test's own commands cause. Clock answers are compared with strings formatted from the device
 * calendar at test time, and weather answers come from what that server returns.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.HomeActivity;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: questions typed on home - time, date, day, weather (stand-in OpenWeatherMap), the assistant's name. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /**
     * Kept so tearDown can stop the server that setUp opened for this test.
     */
    private HttpServer server;
    private Home home;

    @Before
    public void setUp() throws InterruptedException {
        server = MediaTest.standIn();
        home = new Home();
        // Read once and thrown away, so a test's first read covers only its own commands.
        home.started();
        home.replies();
    }

    @After
    public void tearDown() {
        // A delay of zero seconds: exchanges still in progress are not waited for.
        server.stop(0);
    }

    /** The reply to the question, allowing for the clock passing a minute or midnight meanwhile. */
    private void assertAnswer(String question, String format, int days, String prefix) {
        // The expected text is formatted once before typing and once again after the reply. At
        // 10:59:59, "h:mm a" can give "10:59" first and "11:00" second, and both strings go to
        // MediaTest.replied.
        String before = prefix + format(format, days);
        home.type(question);
        assertTrue(question, MediaTest.replied(home, before, prefix + format(format, days)));
    }

    private static String format(String format, int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add with DATE rolls the month and year over, so days = 1 on 31 December formats
        // 1 January of the next year.
        calendar.add(Calendar.DATE, days);
        // Day and month names come out in the JVM's default locale, so the expected text follows
        // the locale the test runs in.
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }

    @Test
    public void timeDateDayWeatherAndName() {
        assertAnswer("what time is it", "h:mm a", 0, "The time is ");
        assertAnswer("what is the date", "EEEE dd MMM yyyy", 0, "date is ");
        assertAnswer("what day is today", "EEEE", 0, "day is ");
        home.type("weather in london");
        assertTrue(MediaTest.replied(home, "The temperature is 11 with overcast clouds"));
        home.type("what is your name");
        assertTrue(MediaTest.replied(home, "IC Assistant"));
    }

    @Test
    public void tomorrowsDay() {
        // days = 1 moves the calendar one day on, so on a Saturday the expected reply is "day will
        // be Sunday".
        assertAnswer("what day is tomorrow", "EEEE", 1, "day will be ");
    }

    /** The stand-in knows no such city: the lookup finds no weather and says so. */
    @Test
    public void weatherForAnUnknownPlace() {
        home.type("weather in atlantis");
        assertTrue(MediaTest.replied(home, "Something went wrong. Please try again."));
    }

    /** Weather here: a web search until home's periodic check has fetched it for the device's last known location. */
    @Test
    public void weatherHereComesFromTheLastKnownLocation() throws Exception {
        home.type("what is the weather");
        assertTrue(MediaTest.replied(home, "Searching for weather"));
        // A fixed position registered with Robolectric's LocationManager shadow as the passive
        // provider's last known location.
        Location bengaluru = new Location(LocationManager.PASSIVE_PROVIDER);
        bengaluru.setLatitude(12.97);
        bengaluru.setLongitude(77.59);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, bengaluru);
        // The task home's 30-minute timer runs.
        Method check = HomeActivity.class.getDeclaredMethod("weatherChecker");
        check.setAccessible(true);
        check.invoke(home.activity);
        // Asked again after the check, the answer now comes from the weather fetched for the
        // registered coordinates.
        home.type("what is the weather");
        assertTrue(MediaTest.replied(home, "The temperature is 24 with scattered clouds"));
    }
}
