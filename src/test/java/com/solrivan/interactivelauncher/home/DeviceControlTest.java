/*
 * Sets up a simulated device with a flash camera, bluetooth on, wifi off, brightness 100 and music
 * volume 6. It then types six device commands into Home, one after another. After each command it
 * reads the matching system service back to check the change, and at the end it compares the
 * replies of the whole run in order.
 */
package com.solrivan.interactivelauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import com.solrivan.interactivelauncher.Home;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** Job 10: typed device commands switch wifi, bluetooth, torch, volume, brightness and the ringer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    @Test
    public void commandsSwitchTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has a camera with a flash, bluetooth on, and a screen at brightness 100.
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" so the torch command has a camera with a flash to switch; the test reads
        // the torch mode of the same id back.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        BluetoothAdapter.getDefaultAdapter().enable();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off so that "turn on wifi" has something to change.
        wifi.setWifiEnabled(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        Home home = new Home();
        // Reads the replies once so the final list holds only the replies to the commands below.
        home.replies();

        home.type("turn on wifi");
        assertTrue(wifi.isWifiEnabled());
        home.type("turn off bluetooth");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        home.type("turn on torch");
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        home.type("increase volume");
        // Music volume goes from 6 to 8: one increase is a step of 2.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        home.type("decrease brightness");
        // Brightness goes from 100 to 90: one decrease lowers it by 10.
        assertEquals(90, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        home.type("mute phone");
        // "mute phone" puts the ringer in vibrate mode, not silent.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("[wifi on, bluetooth off, torch on, increasing volume, brightness reduced, phone mute]", home.replies().toString());
    }
}
