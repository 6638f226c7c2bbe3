/*
 * A process-wide singleton, created eagerly with the class, with no state of its own. logEvent
 * passes each custom event unchanged to the Answers instance.
 */
package com.ixranix.utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * The app's analytics: each event goes to Answers.
 */
public class Analytics
{
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance()
    {
        return INSTANCE;
    }

    public void logEvent(CustomEvent event)
    {
        Answers.getInstance().logCustom(event);
    }
}
