package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers analytics service, which is not rebuilt: events go to the log.
 */
public class Answers
{
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance()
    {
        return INSTANCE;
    }

    /**
     * The event only goes to logcat; Answers would send it to its service.
     */
    public void logCustom(CustomEvent event)
    {
        Log.i("Answers", event.toString());
    }
}
