/*
 * Robolectric tests of the app's built-in camera on the photo step. A shadow remembers the Camera
 * last opened and replays a prepared JPEG. Each test starts with a back and a front camera, both
 * with orientation 90, and with the camera permission granted. The tests cover a picture taken
 * after autofocus, a failed focus, picture and preview sizes chosen by ratio, switching to the
 * front camera, and release and reopening on pause and resume.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.ixranix.camera.CameraPreview;
import com.ixranix.frames.love3.R;
import com.ixranix.utils.CameraUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraTest
{
    /**
     * Robolectric's camera, which also keeps the camera last opened and takes a real JPEG
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera
    {
        /**
         * Set on every open and static, so a test can reach the Camera the activity opened for
         * itself
         */
        static Camera opened;
        /**
         * Set by a test before the shutter; until then the picture callback receives null
         */
        static byte[] jpeg;
        @RealObject
        private Camera camera;

        @Implementation
        protected static Camera open(int cameraId)
        {
            // Delegates to Robolectric's own open so its bookkeeping, such as
            // getLastOpenedCameraId, keeps working
            opened = ShadowCamera.open(cameraId);
            return opened;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback)
        {
            // Calls the shutter and then the JPEG callback at once, on the same thread; the raw
            // callback is never called
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    @Before
    public void twoCameras()
    {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT})
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Orientation 90 on both cameras is what turns the landscape shot into a portrait
            // picture later in the first test
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Steps.grant(Manifest.permission.CAMERA);
    }

    @Test
    public void aPhotoTakenWithTheBuiltInCameraGoesToTheAccessoriesStep() throws Exception
    {
        FrameActivity activity = Steps.toPhotoStep(Steps.launch());
        // Button 2 of b1 opens the built-in camera: bOK2 is hidden and the shutter and rotate
        // buttons are shown
        Steps.tap(activity, R.id.b1, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.bOK2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bPhoto).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bRotateCamera).getVisibility());
        Camera camera = DeviceCamera.opened;
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // The fake holder never calls its callbacks itself, so firing surfaceCreated by hand is
        // what starts the preview
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
        {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera).isPreviewing());

        // A 640x480 blue JPEG becomes the picture the camera hands back
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        DeviceCamera.jpeg = jpeg.toByteArray();
        // Button 4 of b1 is the shutter; it asks for autofocus and waits for the callback before
        // shooting
        Steps.tap(activity, R.id.b1, 4);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Reporting a successful focus makes the step call takePicture, which returns the prepared
        // JPEG
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Bitmap shown = Steps.shown(activity, R.id.imagenCamera);
        // Turned by 90 degrees, as the display is not rotated
        assertTrue(shown.getHeight() > shown.getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b2).getVisibility());
        // The camera is released once the picture is taken
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aFailedFocusTakesNoPictureAndUnlocksNavigation()
    {
        FrameActivity activity = Steps.toPhotoStep(Steps.launch());
        Steps.tap(activity, R.id.b1, 2);
        Steps.tap(activity, R.id.b1, 4);
        // The shutter stays disabled while focus is pending; a failed focus enables it again,
        // brings bar b1 back and takes no picture
        assertTrue(!activity.findViewById(R.id.bPhoto).isEnabled());
        shadowOf(DeviceCamera.opened).invokeAutoFocusCallback(false, DeviceCamera.opened);
        assertTrue(activity.findViewById(R.id.bPhoto).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b1).getVisibility());
        assertNull(Steps.shown(activity, R.id.imagenCamera));
    }

    @Test
    public void theOptimalSizeIsTheSupportedOneOfClosestRatio()
    {
        Camera.Parameters parameters = Camera.open(0).getParameters();
        // Parameters are string-keyed, so these two entries set the supported picture and preview
        // sizes
        parameters.set("picture-size-values", "800x800,1280x720,640x480");
        parameters.set("preview-size-values", "176x144,320x240");
        // 1440x1080 has ratio 1.33, the same as 640x480, giving height 480. 1920x1000 has ratio
        // 1.92, and its closest is 1280x720 at 1.78, giving 720. 300x250 has ratio 1.2, closer to
        // 176x144 at 1.22 than to 320x240 at 1.33, giving 144.
        assertEquals(480, CameraUtils.getOptimalPictureSize(1440, 1080, parameters).height);
        assertEquals(720, CameraUtils.getOptimalPictureSize(1920, 1000, parameters).height);
        assertEquals(144, CameraUtils.getOptimalPreviewSize(300, 250, parameters).height);
        parameters.remove("picture-size-values");
        // With no picture sizes listed there is no size to choose, and the result is null
        assertNull(CameraUtils.getOptimalPictureSize(1440, 1080, parameters));
    }

    @Test
    public void rotateSwitchesToTheFrontCamera()
    {
        FrameActivity activity = Steps.toPhotoStep(Steps.launch());
        Steps.tap(activity, R.id.b1, 2);
        // Button 3 of b1 switches to the front camera, and bSelectCamera then takes the place of
        // bRotateCamera
        Steps.tap(activity, R.id.b1, 3);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bSelectCamera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bRotateCamera).getVisibility());
    }

    @Test
    public void pausingReleasesTheCameraInUseAndResumingOpensItAgain()
    {
        // Built through a controller so the test can pause and resume the same activity
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class).setup();
        Steps.tap(Steps.toPhotoStep(controller.get()), R.id.b1, 2);
        Camera first = DeviceCamera.opened;
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        // Resuming opens a new Camera object rather than reusing the released one
        assertTrue(DeviceCamera.opened != first);
        assertTrue(!shadowOf(DeviceCamera.opened).isReleased());
    }
}
