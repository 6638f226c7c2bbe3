package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, a crash-reporting service that is not rebuilt: it writes to the log.
 */
public class Crashlytics
{
    public static void log(int priority, String tag, String msg)
    {
        Log.println(priority, tag, msg);
    }

    /**
     * Only writes a warning to logcat; Crashlytics records the exception as a non-fatal report for
     * upload.
     */
    public static void logException(Throwable throwable)
    {
        Log.w("Crashlytics", throwable);
    }
}
