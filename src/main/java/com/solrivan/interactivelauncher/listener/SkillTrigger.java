/*
 * Turns a home press, a recent-apps press and cancel alike into one delayed EXECUTE_SKILLS message
 * that carries the shouldSpeak flag given at construction. The public enabled field is only read
 * here, through isEnabled.
 */
package com.solrivan.interactivelauncher.listener;

import android.os.Bundle;

import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;

public class SkillTrigger implements SkillListener{
    public boolean enabled;
    private boolean shouldSpeak=false;
    protected SkillTrigger(boolean shouldSpeak){
        this.shouldSpeak=shouldSpeak;
    }
    @Override
    public void onHomePressed() {
        executeSkills();
    }

    @Override
    public void onRecentAppsPressed() {
        executeSkills();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Cancelling answers no, as the confirmation timeout does.
     */
    @Override
    public void cancel() {
        onRecentAppsPressed();
    }

    public void executeSkills ()  {
        // The Bundle is built inside the Runnable passed to scheduleDelayed with a delay argument
        // of 1000, so each press queues its own message when its Runnable runs.
        LauncherUtils.scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle messageBody = new Bundle();
                messageBody.putBoolean("Flag_shouldSpeak", shouldSpeak);
                UiMessenger.enqueueMessage("EXECUTE_SKILLS", messageBody);
            }
        },1000);
    }

}
