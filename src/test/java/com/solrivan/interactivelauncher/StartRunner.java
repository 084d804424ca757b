package com.solrivan.interactivelauncher;

import android.content.ComponentName;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: boots HomeActivity as Android launches it (MAIN/HOME), types each command of
 * -Dcommands (separated by ';') on its keyboard, presses go, and prints what the app answers.
 * mvn test -Dtest=StartRunner -Dcommands="open calculator;call alice"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Launches.class)
public class StartRunner {

    @Test
    public void start() {
        Home home = new Home();
        home.started();
        home.replies();
        for (String command : System.getProperty("commands", "open calculator;call alice;xyzzy").split(";")) {
            System.out.println("> " + command.trim());
            home.type(command.trim());
            for (Intent intent : home.started()) {
                System.out.println("  intent: " + intent.toUri(0));
            }
            for (ComponentName app : Home.Launches.started) {
                System.out.println("  launched: " + app.flattenToShortString());
            }
            Home.Launches.started.clear();
            System.out.println("  replies: " + home.replies());
            System.out.println("  spoken: " + Home.spoken());
        }
    }
}
