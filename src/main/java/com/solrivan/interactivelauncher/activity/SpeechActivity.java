/*
 * Speaks text through a lazily created TextToSpeech engine and reports each finished utterance
 * back through onUtteranceCompleted. speak checks Flag_shouldSpeak, then speakText either speaks
 * at once, holds the message while the engine initializes, or starts initialization; the init
 * callback replays any held message. When voice responses are disabled, completion is reported
 * after 1.5 seconds through the shared Handler instead. If speaking fails, the engine is shut down
 * and initialized again after 200 ms. The class also requests permissions, restarts the app and
 * tints the bottom search panel from the wallpaper.
 */
package com.solrivan.interactivelauncher.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.LinearLayout;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.Preference.AppSettings;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.Utterance;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;
import com.solrivan.interactivelauncher.util.WallpaperTint;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SpeechActivity extends LocaleActivity {

    protected boolean startListeningAfterUtterance = false;
    /**
     * Gate checked by speak. When voice responses are off, it also decides whether a delayed
     * completion is reported.
     */
    protected boolean Flag_shouldSpeak = false;
    protected int white_color;
    protected int temp;
    protected int temp10;
    protected int tempMore;
    /**
     * Created on the first runHandler call, so removeHandler does nothing before then.
     */
    private Handler mainHandle;
    private TextToSpeech _tts;
    /**
     * Message waiting for the engine, stored as "text__utteranceId" or as plain text. An empty or
     * null value means nothing is held.
     */
    private String holdTtsMsg;
    private boolean initializingTTS = false;
    private boolean isTTSInitialize = false;

    protected void changeBottomSearchColor(int color) {
        ((LinearLayout) this.findViewById(R.id.bottomSearchPanel)).setBackgroundColor(color);
    }

    /**
     * Returns false on every path. Its only effect is to request the permission when it isn't
     * granted on API 23 and above, unless neverAskAgainSelected reports that prompts are blocked.
     */
    public boolean checkRationalPermission(String PermissionKey, int code, Activity activity) {
        PermissionStatus permissionStatusStorage = PermissionHelper.checkPermissions(new String[]{PermissionKey});
        if (!permissionStatusStorage.equals(PermissionStatus.Granted) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (neverAskAgainSelected(App.appContext, PermissionHelper.toAndroidPermission(PermissionKey))) {
                return false;
            } else {
                // Let's ask for it then!
                PermissionHelper.requestPermissions(new String[]{PermissionKey}, activity, code);
                return false;
            }
        }
        return false;
    }

    protected void destroyTTS() {
        if (_tts != null) {
            try {
                _tts.stop();
                _tts.shutdown();
                _tts = null;
            } catch (Exception ignored) {
            } finally {

                // Cleared in finally so that initializeTts can start a new engine even if stop or
                // shutdown threw.
                initializingTTS = false;
                isTTSInitialize = false;
            }
        }
    }

    protected abstract void executeIntent(Intent intent);

    protected abstract void executeString(Utterance data);

    protected void initAudioFocusListener() {
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    stopSpeaking();
                    DeviceManager.stopSpeaking(false);
                }
            }
        };
    }

    protected void initializeTts(final Context ctx) {
        // Does nothing while an engine is initializing or already initialized, so repeated calls
        // do not start a second initialization.
        if (!initializingTTS && !isTTSInitialize) {
            try {
                initializingTTS = true;
                _tts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            // For example, a maxSpeed of 10 gives a rate of 1.0, which is normal
                            // speed, and 15 gives 1.5.
                            _tts.setSpeechRate(AppSettings.maxSpeed * 0.1f);


                            _tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override

                                public void onStart(String s) {

                                }

                                @Override
                                public void onDone(String s) {
                                    final String utteranceId = s;
                                    // onDone is not called on the main thread. This thread only
                                    // posts to the UI thread, where HomeActivity's
                                    // onUtteranceCompleted receives the id.
                                    Thread speechThread = new Thread(new Runnable() {
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((HomeActivity) SpeechActivity.this).onUtteranceCompleted(utteranceId);
                                                }
                                            });
                                        }
                                    });
                                    ThreadUtils.prepareThread(speechThread).start();
                                }

                                @Override
                                public void onError(String s) {

                                }
                            });
                            isTTSInitialize = true;
                            initializingTTS = false;

                            // A held message has the form "text__utteranceId"
                            if (!TextUtils.isEmpty(holdTtsMsg)) {
                                if (holdTtsMsg.contains("__")) {
                                    // For example, "Hello__greet" becomes speak("Hello", "greet").
                                    // The -1 limit keeps trailing empty strings, so "Hello__"
                                    // yields an empty id instead of failing on index 1.
                                    speak(holdTtsMsg.split("__", -1)[0], holdTtsMsg.split("__", -1)[1]);
                                } else {
                                    // Plain text without the separator comes from the catch block
                                    // in speakText, which holds the message without its id.
                                    speak(holdTtsMsg, "");
                                }
                            }
                        } else {
                            initializingTTS = false;
                        }
                        // Cleared on both branches. On failure isTTSInitialize stays false, so a
                        // later initializeTts call tries again.
                        initializingTTS = false;
                    }
                });
            } catch (Exception e) {
                // The constructor threw, so both flags are reset to allow a new attempt.
                initializingTTS = false;
                isTTSInitialize = false;
            }
        }
    }

    protected boolean isSpeaking() {
        if (_tts != null) {
            return _tts.isSpeaking();
        }
        return false;
    }

    /**
     * True when the flag stored by PermissionHelper.readFlag differs from the current rationale
     * state, e.g. a stored flag of true with no rationale to show.
     */
    public boolean neverAskAgainSelected(Context context, String permission_name) {
        boolean permission_status = PermissionHelper.readFlag(context, permission_name);
        boolean show_rationale = shouldShowRequestPermissionRationale(permission_name);
        return (show_rationale != permission_status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected abstract void onRawString(Utterance data);

    protected abstract void onUtteranceCompleted(String uttId);

    protected void removeHandler(Runnable runnable) {
        try {
            if (mainHandle != null && runnable != null) {
                mainHandle.removeCallbacks(runnable);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * makeRestartActivityTask starts HomeActivity as the root of a cleared task, and the extra
     * marks this as a self-launch. The process then exits, so nothing after this method's call
     * runs.
     */
    protected void restartApp() {
        Intent restartIntent = new Intent(App.appContext, HomeActivity.class);
        ComponentName cn = restartIntent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(cn);
        mainIntent.putExtra("launched_it_self", true);
        startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    protected void runHandler(Runnable runnable, int buffer) {
        if (mainHandle == null) {
            // The no-argument Handler binds to the calling thread's Looper, so posted runnables
            // run on whichever thread makes the first call.
            mainHandle = new Handler();
        }
        this.mainHandle.postDelayed(runnable, (long) buffer);
    }

    /**
     * Stops and shuts the engine down but leaves _tts and both initialization flags unchanged.
     * destroyTTS also resets them.
     */
    protected void shutdownSpeaking() {
        if (_tts != null) {
            _tts.stop();
            _tts.shutdown();
        }
    }

    protected void speak(String speach, String utteranceId) {
        // Text is dropped without any completion callback.
        if (!Flag_shouldSpeak) {
            return;
        }
        speakText(speach, utteranceId);
    }

    protected void speakText(String speach, String utteranceId) {
        // With voice responses off and Flag_shouldSpeak set, completion is still reported after
        // 1500 ms so callers waiting on onUtteranceCompleted continue. If Flag_shouldSpeak is
        // false, execution falls through to real speech.
        if (!AppSettings.enableVoiceResponse) {
            if (Flag_shouldSpeak) {
                runHandler(new Runnable() {
                    public void run() {
                        onUtteranceCompleted(utteranceId);

                    }
                }, 1500);
                return;
            }
        }
        try {
            // Reset on each attempt. stopSpeaking skips stopping the engine while the count equals
            // 2.
            App.retryCount = 0;
            if (_tts != null) {
                // Starts empty, so a successful speak clears any previously held message when it
                // is stored below.
                String holdId = "";
                if (!initializingTTS) {
                    Pair<String, String> yourResult = VoiceCommandTextHelper.extractWordPrefix(speach, 3);
                    // When the second part has at least 3 characters, it is replaced in the text
                    // by a space plus the first part's characters joined with spaces. For example,
                    // a first part "ABC" becomes " A B C".
                    if (yourResult != null && yourResult.second != null && yourResult.second.length() >= 3) {
                        String[] arr = yourResult.first.split("");
                        String wordsSepareted = LauncherUtils.joinWithSeparator(arr, " ");
                        speach = speach.replace(yourResult.second, " " + (wordsSepareted));
                    }
                    // Volume is raised only in normal ringer mode.
                    if (DeviceManager.isRingerNormal()) {
                        DeviceManager.raiseVolumeToMinimum();
                    }
                    // QUEUE_FLUSH drops anything still being spoken.
                    int speechStatus = this._tts.speak(speach, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                    // This return, like the other non-success return below, skips the holdTtsMsg
                    // update. A missing engine shows a queued message instead of speaking.
                    if (speechStatus == TextToSpeech.ERROR_NOT_INSTALLED_YET) {
                        UiMessenger.queueSpeech("Text to speech is not installed.");
                        return;
                    } else if (speechStatus == TextToSpeech.ERROR) {
                        // Thrown so that the catch block below restarts the engine.
                        throw new Exception(speach);
                    } else if (speechStatus != TextToSpeech.SUCCESS) {
                        return;
                    }

                } else {
                    // Hold the message until the engine has finished initializing
                    holdId = speach + "__" + utteranceId;
                }

                holdTtsMsg = holdId;
            } else if (!initializingTTS) {
                holdTtsMsg = speach + "__" + utteranceId;
                initializeTts(App.appContext);
            }
        } catch (Exception e) {
            // Speaking failed: shut the engine down and initialize it again shortly
            holdTtsMsg = speach;
            try {
                this._tts.stop();
                this._tts.shutdown();
            } catch (Exception ex) {
            } finally {
                isTTSInitialize = false;
                this.initializingTTS = false;
                // The Timer runs the new initialization on its own background thread after 200 ms.
                Timer postalery = new Timer();
                postalery.schedule(new TimerTask() {
                    public void run() {
                        initializeTts(App.appContext);
                    }
                }, (long) 200);
            }
        }
    }

    protected void speakWithCallbackId(String speach, String utId) {
        speak(speach, utId);
    }

    /**
     * The engine is not stopped while retryCount equals 2. DeviceManager is told to stop in every
     * case.
     */
    protected void stopSpeaking() {
        if (_tts != null) {
            if (App.retryCount != 2) {
                _tts.stop();
            }
        }
        DeviceManager.stopSpeaking(false);
    }

    protected void updateColor() {
        // launchCount holds a color here. On first launch without storage permission, it requests
        // the permission with code 104 and leaves the value at 0, so the panel is not recolored.
        // Otherwise it reads the tint from the wallpaper and applies it when the result is
        // non-zero.
        if (App.launchCount == 0
                && !PermissionStatus.Granted.equals(PermissionHelper.checkPermissions(PermissionHelper.storagePermissions))) {
            checkRationalPermission("READ_EXTERNAL_STORAGE", 104, this);
        } else {
            App.launchCount = WallpaperTint.fromWallpaper(getApplicationContext());
        }
        if (App.launchCount != 0) {
            changeBottomSearchColor(App.launchCount);
        }
    }

}
