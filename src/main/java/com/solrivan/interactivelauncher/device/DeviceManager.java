/*
 * Wraps Android system services so assistant actions can change device state: music and
 * notification volume, mute, ringer mode, Wi-Fi, Bluetooth, screen brightness, torch, vibration,
 * SMS composition and spoken output. All members are static, and services are reached through
 * App.appContext except in the methods that take a Context. State shared between calls sits in
 * static fields: the TextToSpeech engine used by speak and stopSpeaking, the volume saved by
 * setMuted and restored through adjustVolume, and torchOn. speak also stores its stream type in
 * App.retryCount, which stopSpeaking reads to decide whether an unforced stop goes ahead.
 */
package com.solrivan.interactivelauncher.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.EventReceivers;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.TimeOfDay;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.ai.AssistantActionType;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.ui.UiMessenger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceManager {
    private static TextToSpeech textToSpeech;
    /**
     * Music volume remembered by setMuted(true) and restored by setMuted(false); it is 0 until
     * a non-zero volume has been muted, and again after it has been restored.
     */
    private static int savedVolume = 0;
    public static boolean enabled;

    /**
     * Set only by setTorch on API 23 and later; on older versions it keeps its last value.
     */
    public static boolean torchOn = false;

    private DeviceManager() {
    }

    public static int getVolume(int streamType) {
        AudioManager audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        return audioManager.getStreamVolume(streamType);
    }

    /**
     * raiseVolumeToMinimum raises the music volume to 40% of the maximum if it is currently lower.
     */
    public static void raiseVolumeToMinimum() {
        int amountToRaise = 40;
        AudioManager audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float minVolume = amountToRaise / 100f;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 15 gives 15 * 0.4 = 6, so a current volume of 4 is raised to 6; the product
        // is truncated, so a maximum of 16 also gives 6.
        int score = (int) (maxVolume * minVolume);

        if (currentVolume < score) {
            // FLAG_SHOW_UI makes the system volume panel appear.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, score, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * enableDisableWifi will enable or disable wifi; hotspot actions are not supported.
     *
     * @param action  whether to enable or disable wifi
     */
    public static void enableDisableWifi(AssistantActionType action, Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Hotspot actions only switch Wi-Fi off and report that hotspots are unsupported; a null
        // WifiManager here throws into the catch block.
        if (action == AssistantActionType.TURN_OFF_HOTSPOT || action == AssistantActionType.TURN_ON_HOTSPOT) {
            try {
                wifiManager.setWifiEnabled(false);
                WifiConfiguration wifiConfiguration = new WifiConfiguration();
                wifiConfiguration.SSID = "IC_Launcher_SSID";
                App.showMessage("Turning Hotspot on Or off not supported yet!", false);
            } catch (Exception ex) {
                App.logDebug("DeviceManager:enableDisableWifi:" + ex.getMessage());
                App.showMessage("Error occurred while turning hotspot", true);
            }
        } else {
            // Any action other than TURN_ON_WIFI, not only TURN_OFF_WIFI, disables Wi-Fi.
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(action == AssistantActionType.TURN_ON_WIFI);
            }
        }
    }

    public static void speak(final String text, final int streamType, float forceVolume) {
        //speak only in normal ringer mode
        if (!isRingerNormal()) {
            return;
        }

        try {
            // Stream 5 is AudioManager.STREAM_NOTIFICATION; storing the stream here is what makes
            // stopSpeaking ignore unforced stops after speech was started on that stream.
            App.retryCount = streamType;
            if (App.appContext != null) {
                // Each call shuts down the previous engine and builds a new one in the static
                // field; speech starts asynchronously in onInit.
                if (textToSpeech != null) {
                    textToSpeech.shutdown();
                }
                // The one-element array lets the listener reach the engine built by this call even
                // though the listener is created before the assignment. It also keeps the listener
                // on that engine if a later call replaces the static field.
                final TextToSpeech[] engine = new TextToSpeech[1];
                engine[0] = textToSpeech = new TextToSpeech(App.appContext, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            // maxSpeed is scaled by a tenth, so a setting of 10 gives the normal
                            // rate 1.0.
                            float rate = AppSettings.maxSpeed * 0.1f;
                            engine[0].setSpeechRate(rate);

                            Bundle bundle = new Bundle();
                            bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);

                            // QUEUE_FLUSH drops anything this engine still has queued, and the
                            // bundle routes the speech to the caller's stream.
                            engine[0].speak(text, TextToSpeech.QUEUE_FLUSH, bundle, "100");
                        }
                    }
                });
                // The notification volume is set right after construction, which is normally
                // before onInit starts speaking.
                if (streamType == AudioManager.STREAM_NOTIFICATION) {
                    AudioManager audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                    // The target depends on the current level as a percentage: above 80% picks 70%
                    // of max, above 50% picks 60%, otherwise 40%. Example: max 7 and current 6 is
                    // 85.7%, so 70% gives 4.9, which is set as 4.
                    float getPercentOfVolume = ((((float) audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) * 100) / maxVolume);

                    float givenVolume = 40;

                    if (getPercentOfVolume > 80) {
                        givenVolume = 70;
                    } else if (getPercentOfVolume > 50) {
                        givenVolume = 60;
                    }
                    double finalVolume = (givenVolume * maxVolume) / 100f;

                    // A non-zero forceVolume is a percentage that overrides the choice above: 50
                    // with a max of 7 gives 3.5, which is set as 3.
                    if (forceVolume != 0f) {
                        finalVolume = ((maxVolume * forceVolume) / 100);
                    }

                    // Only an exact zero is replaced by 4; a small value such as 0.5 passes this
                    // check and becomes 0 after the int cast.
                    if (finalVolume == 0) {
                        finalVolume = 4;
                    }

                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) finalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void sendMessage(List<TaggedPair<String, TaggedPair<String, String>>> entities, boolean logWork) {
        try {
            // Only the first entity is used: its value's key is the phone number and its value's
            // value the message body. An empty list throws and is reported through the catch
            // block.
            Uri uri = Uri.parse("smsto:" + entities.get(0).value.key);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.putExtra("sms_body", entities.get(0).value.value);
            UiMessenger.launchIntent(i);
        } catch (Exception ex) {
            App.logDebug("DeviceManager:sendMessage:" + ex.getMessage());
            App.showMessage("There was some error while sending message.", logWork);
        }
    }

    public static void setBluetoothEnabled(boolean isEnabled) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without a Bluetooth adapter get no change and no message.
        if (bluetoothAdapter != null) {
            if (isEnabled) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }

    public static void adjustBrightness(boolean increase, int value) {
        // Without WRITE_SETTINGS access nothing is changed; the system screen for granting it to
        // this package is opened instead.
        if (canWriteSettings()) {
            try {
                // 43 switches to automatic brightness
                if (value == 43) {
                    Settings.System.putInt(App.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    Settings.System.putInt(App.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                    // getInt without a default throws when the setting is missing, which lands in
                    // the catch and shows the permission message.
                    int previousValue = Settings.System.getInt(App.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    int currentValue = previousValue;
                    if (currentValue < 0) {
                        currentValue = 0;
                    }
                    // -1 means a step of 10 on the 0–255 system scale: 100 becomes 110 when
                    // increasing, and values of 10 or less are left as they are when decreasing.
                    // Any other value is read as a percentage, so 50 becomes 127.
                    if (value == -1) {
                        if (increase) {
                            if (currentValue < 255) {
                                currentValue += 10;
                            }
                        } else {
                            if (currentValue > 10) {
                                currentValue -= 10;
                            }
                        }
                    } else {
                        //brightness value comes in 0-100 scale;  so we will normalize it
                        currentValue = (int) (value * 2.55f);
                    }
                    Settings.System.putInt(App.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, currentValue
                    );

                    // Equal values report "brightness reduced".
                    App.showMessage(previousValue < currentValue ? "brightness increased" : "brightness reduced", true);
                }
            } catch (Exception ex) {
                App.showMessage("Permission's granted to system apps only.", false);
            }
        } else {
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            permissionIntent.setData(Uri.parse("package:" + App.appContext.getPackageName()));
            UiMessenger.launchIntent(permissionIntent);
        }
    }


    public static void adjustVolume(boolean increase, int value, boolean showUi) {
        // A volume saved by setMuted is restored first, so currentLevel below is read after
        // unmuting.
        setMuted(false, false);
        AudioManager audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volumeLevel = currentLevel;

        // A value other than -1 is a percentage of the maximum: max 15 and value 50 give 0.15 * 50
        // = 7.5, which is set as 7. -1 steps by 2 from the current level instead.
        if (value != -1) {
            float percent = max / 100f;
            double score = percent * value;
            volumeLevel = (int) score;
        } else {
            // step the volume by 2
            if (increase) {
                volumeLevel = volumeLevel + 2;
            } else {
                volumeLevel = volumeLevel - 2;
            }
        }

        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volumeLevel,
                showUi ? AudioManager.FLAG_SHOW_UI : AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        // When the level does not change, the message still says decreasing.
        App.showMessage(currentLevel < volumeLevel ? "increasing volume" : "decreasing volume", false);
    }

    public static void setTorch(boolean on, Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A new TorchController is made on each call; below API 23 the call does nothing and
            // torchOn is unchanged.
            TorchController torchController = new TorchController(c);
            if (on) {
                torchController.turnOn();
                torchOn = true;
            } else {
                torchController.turnOff();
                torchOn = false;
            }
        }
    }

    public static void setMuted(boolean value, boolean enableAfterTime) {
        AudioManager audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (value) {
            assert audioManager != null;
            // A volume that is already 0 is not saved, so a level saved earlier survives a second
            // mute.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume != 0) {
                savedVolume = currentVolume;
            }
            // Muting passes no flags, so no volume panel or sound accompanies it.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            // Unmuting does nothing unless a level was saved; after restoring, savedVolume is
            // cleared so a second unmute has no effect.
            if (savedVolume != 0) {
                assert audioManager != null;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                savedVolume = 0;
            }
        }
        // Each delayed unmute starts a new Timer whose thread calls setMuted(false, false) after
        // 2000 ms; this also happens when value is false.
        if (enableAfterTime) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setMuted(false, false);
                }
            }, 2000);
        }
    }

    public static void vibrate(final int milli) {
        Vibrator vibrator = (Vibrator) App.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect is available from API 26; older versions take the raw duration
        if (Build.VERSION.SDK_INT >= 26) {
            assert vibrator != null;
            vibrator.vibrate(VibrationEffect.createOneShot(milli, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            assert vibrator != null;
            vibrator.vibrate(milli);
        }
    }

    public static void setVolumeForTime(boolean forceSet) {
        int vol = 0;
        AudioManager audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int maxDefaultVolume = (int) (max * 0.6f);
        // With a maximum of 15, maxDefaultVolume is 9 and minDefaultVolume is 6, both truncated.
        int minDefaultVolume = (int) (max * 0.4f);
        boolean changed = false;
        TimeOfDay timeOfDay = Greetings.getTimeOfDay();
        TimeOfDay previousTime = UserPreferenceManager.getInstance().getPreference().volumeSetForTime;
        // Runs at most once per time-of-day change: when the stored TimeOfDay matches, nothing is
        // touched, and a null stored value never matches, so the first call proceeds.
        if (timeOfDay.equals(previousTime)) {
            return;
        }
        // Morning accepts only a volume exactly equal to minDefaultVolume; anything else is set to
        // it.
        if (timeOfDay == TimeOfDay.GOOD_MORNING) {
            if (!(currentVolume <= minDefaultVolume
                    && currentVolume >= minDefaultVolume)) {
                vol = minDefaultVolume;
                changed = true;
            }
        } else if (timeOfDay == TimeOfDay.GOOD_AFTERNOON) {
            // Afternoon accepts the range from minDefaultVolume to maxDefaultVolume and resets to
            // minDefaultVolume outside it.
            if (!(currentVolume >= minDefaultVolume
                    && currentVolume <= maxDefaultVolume)) {
                vol = minDefaultVolume;
                changed = true;
            }
        } else if (timeOfDay == TimeOfDay.GOOD_NIGHT) {
            // Night accepts only volumes between minDefaultVolume and 4 inclusive; anything else
            // is set to minDefaultVolume.
            if (!(currentVolume >= minDefaultVolume
                    && currentVolume <= 4)) {
                vol = minDefaultVolume;
                changed = true;
            }
        } else if (timeOfDay == TimeOfDay.GOOD_EVENING) {
            // Evening accepts maxDefaultVolume or one above it (9 or 10 with a max of 15) and
            // otherwise sets maxDefaultVolume.
            if (!(currentVolume >= maxDefaultVolume
                    && maxDefaultVolume + 1 >= currentVolume)) {
                vol = maxDefaultVolume;
                changed = true;
            }
        }
        if (changed) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
        }
        // The time of day is recorded even when the volume was left alone, so the next call in the
        // same period returns early.
        UserPreferenceManager.getInstance().getPreference().volumeSetForTime = timeOfDay;
        UserPreferenceManager.getInstance().saveThrottled();
    }

    /**
     * Switches between vibrate and normal ringer mode.
     *
     * @param vibrate true for vibrate mode, false for normal mode
     */
    public static void setRingerMode(boolean vibrate, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int setMode = vibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL;
        assert audioManager != null;
        audioManager.setRingerMode(setMode);
    }

    /**
     * check if ringer is still in the normal mode
     */
    public static boolean isRingerNormal() {
        boolean state = false;
        AudioManager audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
        // Only normal mode gives true; silent, vibrate and any other value give false.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                state = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                state = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                state = false;
                break;
        }
        return state;
    }

    public static void stopSpeaking(boolean force) {
        // An unforced stop is skipped when the last speak call used stream 5, STREAM_NOTIFICATION.
        if (App.retryCount == 5 && !force) {
            return;
        }
        // The speaking timer is cancelled even when there is no engine.
        EventReceivers.CancelSpeakingTimer();
        if (textToSpeech != null) {
            try {
                //cancel previous speech
                textToSpeech.stop();
                // The engine is shut down, but the static field keeps the reference; speak calls
                // shutdown on it again before building the next engine.
                textToSpeech.shutdown();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean canWriteSettings() {
        return android.provider.Settings.System.canWrite(App.appContext);
    }
}
