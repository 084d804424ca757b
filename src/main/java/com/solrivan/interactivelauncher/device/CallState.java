package com.solrivan.interactivelauncher.device;

/**
 * A single flag for the whole process, shared by every caller; it starts false until something
 * sets it.
 */
public class CallState {

    /**
     * Set when a call is asked for "on speaker".
     */
    public static boolean speakerOn;
}
