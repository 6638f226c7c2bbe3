package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx's ContextCompat, which is served only as an AAR: the framework's call.
 */
public class ContextCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        // This goes straight to the framework; androidx's version answers POST_NOTIFICATIONS from
        // notification settings on older APIs.
        return context.checkSelfPermission(permission);
    }
}
