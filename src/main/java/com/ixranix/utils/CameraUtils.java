/*
 * Static helpers around the android.hardware.Camera API. They find a front camera by scanning
 * camera ids, open a camera with its preview turned to match the display, and pick the supported
 * picture or preview size whose aspect ratio is closest to a target.
 */
package com.ixranix.utils;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils
{
    public static boolean hasFrontCamera()
    {
        // Checks every id from 0 to count - 1 and stops at the first front-facing camera. With no
        // cameras at all it returns false.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++)
        {
            if (isFrontCamera(id))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isFrontCamera(int id)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Opens the camera with its preview turned to match the display
     *
     * @param displayRotation the display's rotation, a Surface.ROTATION_ constant
     */
    public static Camera openCamera(int id, int displayRotation)
    {
        // Camera.open throws a RuntimeException when the camera cannot be opened, and that
        // exception reaches the caller.
        Camera camera = Camera.open(id);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Surface.ROTATION_ constants run from 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = displayRotation * 90;
        int orientation;
        // Example: a front sensor at 270 with the display at 90 gives (360 - 0) % 360 = 0. A back
        // sensor at 90 with the display at 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // The front camera's preview is mirrored, so its turn runs the other way
            orientation = (360 - (info.orientation + degrees) % 360) % 360;
        }
        else
        {
            // Adding 360 keeps the left side non-negative, because Java's % takes the sign of its
            // left operand.
            orientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(orientation);
        return camera;
    }

    /**
     * @return the supported picture size whose ratio is closest to width / height, null when none
     */
    public static Camera.Size getOptimalPictureSize(int width, int height, Camera.Parameters parameters)
    {
        return getClosestRatio(width, height, parameters.getSupportedPictureSizes());
    }

    /**
     * @return the supported preview size whose ratio is closest to width / height, null when none
     */
    public static Camera.Size getOptimalPreviewSize(int width, int height, Camera.Parameters parameters)
    {
        return getClosestRatio(width, height, parameters.getSupportedPreviewSizes());
    }

    private static Camera.Size getClosestRatio(int width, int height, List<Camera.Size> sizes)
    {
        Camera.Size closest = null;
        if (sizes == null)
        {
            return null;
        }
        // Example: a 1920x1080 target has a ratio of about 1.78. A 4:3 size differs by about 0.44,
        // while 1280x720 differs by 0 and wins. Because the test is a strict <, a tie keeps the
        // size that comes first in the list.
        double ratio = (double) width / height, closestDifference = Double.MAX_VALUE;
        for (Camera.Size size : sizes)
        {
            double difference = Math.abs((double) size.width / size.height - ratio);
            if (difference < closestDifference)
            {
                closest = size;
                closestDifference = difference;
            }
        }
        return closest;
    }
}
