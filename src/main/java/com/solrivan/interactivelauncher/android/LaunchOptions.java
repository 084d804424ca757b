/*
 * Builds basic ActivityOptions and, through a reflective call, requests a launch stack id picked
 * from the LaunchType. If the method is missing or the call fails, the exception is dropped and
 * the options are returned without a stack id.
 */
package com.solrivan.interactivelauncher.android;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

public class LaunchOptions {

    @TargetApi(24)
    public static ActivityOptions createOptions(LaunchType type) {
        ActivityOptions options = ActivityOptions.makeBasic();
        // Stays -1 only for CONTEXT_MENU on SDK 25 and below; APPLICATION picks 2 or 1 from the
        // freeform setting.
        int stackId = -1;
        switch (type) {
            case CONTEXT_MENU:
                if(Build.VERSION.SDK_INT > 25) {
                    stackId = 1;
                }
                break;
            case FREEFORM_HACK:
                stackId = 2;
                break;
            case GAME:
                stackId = 1;
                break;
            case APPLICATION:
                stackId =  LaunchSettings.getInstance().isFreeformEnabled() ? 2 : 1;
        }
        // setLaunchStackId is not public API, so it is looked up by reflection.
        try {
            Method retval = ActivityOptions.class.getMethod("setLaunchStackId", int.class);
            retval.invoke(options, stackId);
        }catch(Exception e) {

        }
        return options;
    }

}
