package com.solrivan.interactivelauncher.device;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.EventReceivers;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;

import java.util.Timer;
import java.util.TimerTask;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    /**
     * The interval is in milliseconds, and the flex of 1000 * 60 is 60000 ms, one minute. jobId
     * also serves as the key for the stored message.
     */
    public static void scheduleJob(int jobId, long interval) {
        ComponentName componentName = new ComponentName(App.appContext, MyJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Before API 24 no period or persistence is set, only the network rule, so the job runs once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPeriodic(interval, 1000 * 60)
                    .setPersisted(true);
        }

        JobScheduler jobScheduler = (JobScheduler) App.appContext.
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(builder.build());
        // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value below
        // 1 means the job was not scheduled.
        if (resultCode < 1) {
            UiMessenger.queueSpeech(
                    LauncherUtils.getStringWithLanguage(R.string.scheduling_tech_issue));

        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.w(TAG, "onStartJob JobId: " + params.getJobId());
        AppBootstrap.init(getApplicationContext());
        // The key is the job id as a decimal string, so job 42 reads the message stored under
        // "42".
        String msg = UserPreferenceManager.getInstance().readTodoMessage("" + params.getJobId(), true);
        if (!TextUtils.isEmpty(msg)) {
            // Messages that EventReceivers recognises as actions skip the reminder display.
            if (!EventReceivers.doesMessageHoldsAction(msg, getApplicationContext())) {
                LauncherUtils.showReminder(getApplicationContext(),
                        msg, false);
            }
            try {
                Timer timer = new Timer();
                // Returning true tells JobScheduler that work is still going on; the Timer calls
                // jobFinished after 5000 ms without asking for a reschedule.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        jobFinished(params, false);
                    }
                }, 5000);
                return true;
            } catch (Exception e) {
                // If the timer cannot be set up, the job is finished at once and the method falls
                // through to return false.
                jobFinished(params, false);
            }
        } else {
            try {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // With no message for this id, the job is cancelled so that a periodic schedule
                // stops repeating.
                jobScheduler.cancel(params.getJobId());
            } catch (Exception e) {
                UiMessenger.queueSpeech(
                        LauncherUtils.getStringWithLanguage(R.string.error_cancelling_repeated_task));
            }
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job when it is stopped before
        // finishing.
        return true;
    }
}
