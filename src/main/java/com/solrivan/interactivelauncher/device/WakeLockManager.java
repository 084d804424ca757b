/*
 * Keeps at most one static wake lock; releaseWakeLock drops it before its timeout.
 */
package com.solrivan.interactivelauncher.device;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {

    private static PowerManager.WakeLock wakeLock;

    public static void releaseWakeLock(){
        if(wakeLock!=null && wakeLock.isHeld()){
            wakeLock.release();
        }
        wakeLock = null;
    }

    /**
     * acquireWakeLock lock the device wake state for certain duration.
     * @param context The context to use.
     */
    public static void acquireWakeLock(Context context){
        // A lock that is still held is released first, so repeated calls never stack locks.
        if(wakeLock!=null && wakeLock.isHeld()){
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        assert pm != null;
        // Turns the screen on, keeps it bright, and keeps it lit briefly after release; the
        // five-minute timeout frees the lock even if releaseWakeLock is never called.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
        wakeLock.acquire(5 * 60 * 1000L /*5 minutes*/);
    }
}
