/*
 * A SurfaceView that registers itself as its own surface callback and starts the given camera's
 * preview once the surface exists. It never stops the preview or lets go of the camera, and it
 * does nothing when the surface changes size or is destroyed.
 */
package com.ixranix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

/**
 * Shows the camera's preview: once its surface exists, the camera previews on it. Whoever owns the
 * camera stops and releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = "CameraPreview";
    private final Camera camera;

    public CameraPreview(Context context, Camera camera)
    {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // The display must be set before startPreview. An IOException or RuntimeException from
            // either call is logged and not rethrown, so a failure just leaves the view blank.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        catch (IOException | RuntimeException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "surfaceCreated: exception: " + e.getMessage());
            Crashlytics.logException(e);
        }
    }

    /**
     * The preview is neither restarted nor resized here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
