package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx's ActivityCompat, which is served only as an AAR: the framework's call.
 */
public class ActivityCompat
{
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        // There is no API-level branch here; androidx's version reports the results itself below
        // API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
