/*
 * Checks the rules behind device commands. A level word with no domain word acts on the volume.
 * Percent levels are turned into the stream's or the screen's own scale. Brightness can be
 * switched to automatic, and the hotspot command turns wifi off. A second test checks that a
 * brightness command without permission to write system settings opens the screen where that
 * permission is granted.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import com.solrivan.interactivelauncher.Home;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules device commands rest on: a level with no domain word is the volume, percent levels, auto brightness, hotspot, no settings permission. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Test
    public void levelsAndHotspot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver settings = app.getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Home home = new Home();
        home.replies();

        home.type("increase");
        // "increase" with no domain word changes the music volume: 6 becomes 8.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        home.type("set volume to 20 percent");
        // 20 percent sets the music volume to 3, below the 8 before it, so the reply is
        // "decreasing volume".
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        home.type("set brightness to 80 percent");
        // 80 percent of the 0 to 255 brightness scale gives 204.
        assertEquals(204, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        home.type("set brightness to auto");
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        home.type("turn on hotspot");
        // Wifi was on before; the hotspot command leaves it off.
        assertFalse(wifi.isWifiEnabled());
        assertEquals("[increasing volume, decreasing volume, brightness increased, hotspot on, Turning Hotspot on Or off not supported yet!]", home.replies().toString());
    }

    @Test
    public void brightnessWithoutSettingsPermissionAsksForIt() {
        Home home = new Home();
        // The user has not let the app change system settings.
        Application app = RuntimeEnvironment.getApplication();
        // Denying the WRITE_SETTINGS app-op makes the brightness command unable to write the
        // setting.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Empties the started intents so that get(0) below is the intent started for this command.
        home.started();
        home.type("increase brightness");
        Intent ask = home.started().get(0);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // The permission screen is opened for this app's own package.
        assertEquals("package:com.solrivan.interactivelauncher", ask.getDataString());
    }
}
