/*
 * Runs a step-by-step photo-framing screen. The user picks a frame, brings in a picture (built-in
 * camera preview, external camera app, gallery or an incoming share), adds stickers or text,
 * rotates and saves the composite, then shares it. A stateless4j machine walks Frame, Photo,
 * Accessories, Rotate and Share, and Reset returns to Frame from every later state; each state's
 * entry action decides which of the button bars b0 to b4 is shown. Every button handler first
 * checks the state and the navigationEnabled flag, and turns navigation off while work or another
 * activity is pending; onActivityResult, a callback or an entry action turns it back on. Picture
 * sources other than the built-in camera pass through the crop screen, and optionally the chroma
 * screen, before reaching the gallery preview. The composite lives in currentBitmap, which
 * onSaveInstanceState writes to a cache file and onCreate decodes again after recreation.
 */
package com.ixranix.frames;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SerialBitmap;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.collage.CollageFingerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.camera.CameraPreview;
import com.ixranix.frames.love3.R;
import com.ixranix.utils.AboutActivity;
import com.ixranix.utils.Analytics;
import com.ixranix.utils.CameraUtils;
import com.ixranix.utils.ColorUtils;
import com.ixranix.utils.LockUtils;
import com.ixranix.utils.ModuleInstallListener;
import com.ixranix.utils.ModuleManager;
import com.ixranix.utils.AdsHelper;
import com.ixranix.utils.FileUtils;
import com.ixranix.utils.ImageUtils;
import com.ixranix.utils.OrientationUtils;
import com.ixranix.utils.ShareUtils;
import com.ixranix.utils.chroma.ChromaActivity;
import com.ixranix.utils.gallery.GalleryActivity;
import com.ixranix.utils.imageeffect.ImageEffectActivity;
import com.ixranix.utils.images.BaseImageActivity;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.google.android.gms.ads.AdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Acts as its own listener for the unlock dialog's buttons, for the three stages of a built-in
 * camera shot (autofocus result, shutter, JPEG data) and for the outcome of on-demand module
 * installs. All of those callbacks therefore run against the fields below.
 */
public class FrameActivity extends BaseImageActivity implements DialogInterface.OnClickListener, Camera.AutoFocusCallback, Camera.PictureCallback, Camera.ShutterCallback, ModuleInstallListener
{
    private static final String TAG = "com.ixranix.frames.love3";

    // Request codes
    private static final int SELECT_PHOTO = 100;
    /**
     * Gallery pick result: the chosen content URI arrives in data.getData() and goes straight to
     * the crop screen.
     */
    private static final int SELECT_GALLERY = 101;
    /**
     * Text editor result: a SerialBitmap under the extra com.ixranix.editor.SER_KEY, whose bitmap
     * becomes the accessory preview.
     */
    private static final int INSERT_TEXT = 200;
    /**
     * Sticker result: a drawable resource id under com.ixranix.accessories.SER_KEY, decoded at up
     * to 256 by 256 before it is placed.
     */
    private static final int INSERT_ACCESSORY = 201;
    /**
     * Chroma editor result: onActivityResult reads the output URI back from the returned extras,
     * not from the URI this activity passed in.
     */
    private static final int APPLY_CHROMA = 300;
    /**
     * The code that Crop's start(this) asks for. Results under it are read back with
     * Crop.getOutput(data).
     */
    private static final int CROP_IMAGE = Crop.REQUEST_CROP;
    /**
     * onActivityResult crops the data returned under this code with a 1000 by 1000 limit, a
     * quarter of the 4000 pixel side allowed for the other sources.
     */
    private static final int PICK_IMAGE = 9162;

    /**
     * Non-null only between a successful open in initCamera and the next releaseCamera, which also
     * nulls cameraPreview. Code that can run with no open camera, such as photo(), wraps its
     * camera call in a try/catch.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private FrameLayout cameraContainer;
    /**
     * cameraId holds a Camera.CameraInfo facing constant, forced back to CAMERA_FACING_BACK in
     * initCamera when the device has no front camera. cameraMode is 2 only while the built-in
     * preview is live (set in selectCamera) and 1 otherwise. onPause and onResume use cameraMode
     * to decide whether to release and reopen the camera.
     */
    private int cameraId = 0, cameraMode = 1;
    /**
     * photo() clears this flag and the first onAutoFocus sets it. A second autofocus callback for
     * the same press then returns early instead of calling takePicture again.
     */
    private boolean focusPending = false;
    /**
     * externalPhotoFile is the output target handed to the external camera app and later the crop
     * source. pictureFile is the saved JPEG that every Share-step action reads. Both are written
     * to the saved instance state so they survive recreation while another app is in front.
     */
    private File externalPhotoFile, pictureFile;
    /**
     * Set only from an ACTION_SEND image intent in onCreate. enablePhoto consumes it once,
     * starting the crop and then nulling it, so later entries into Photo do not crop the shared
     * picture again.
     */
    private Uri incomingUri = null;
    /**
     * The composite picture. preparePictureBitmap captures it, the rotate buttons replace it,
     * savePicture writes it to disk, and onSaveInstanceState stores it in the cache file tmpfile
     * across recreation.
     */
    private Bitmap currentBitmap = null;
    private AlertDialog rewardDialog;
    /**
     * Gate checked by almost every button handler. It is false from disableNavigation until
     * enableNavigation runs, which keeps a second tap from starting another activity, camera shot
     * or transition while one is pending.
     */
    private boolean navigationEnabled = true;
    /**
     * Only ever assigned from the saved bundle. onSaveInstanceState stores true there after
     * tmpfile has been written, and start() then shows the restored currentBitmap.
     */
    private boolean imageLoaded = false;
    /**
     * Cached by getFrameImageLayout and read later by initCamera, preparePictureBitmap and
     * onSaveInstanceState. When orientation is 1, the frame drawable's width and height are used
     * swapped.
     */
    private int orientation = 0, rotation = 0;
    /**
     * Created anew in onStart, so onPause, onResume and the module button handlers rely on onStart
     * having run first.
     */
    private ModuleManager moduleManager;

    /**
     * The five values follow the button bars in order: Frame shows b0, Photo b1, Accessories b2,
     * Rotate b3 and Share b4.
     */
    private enum State
    {
        Frame, Photo, Accessories, Rotate, Share
    }

    /**
     * Each *Ready event advances exactly one step. Reset returns to Frame from every state except
     * Frame itself.
     */
    private enum Event
    {
        FrameReady, PhotoReady, AccessoriesReady, RotateReady, Reset
    }

    /**
     * Built by configureFsm from onCreate; its current state is saved under the key photoStatus
     * and restored from it.
     */
    private StateMachine<State, Event> stateMachine;

    //region FSM methods

    private void configureFsm(State state)
    {
        Crashlytics.log(Log.DEBUG, TAG, "configureFSM");
        StateMachineConfig<State, Event> config = new StateMachineConfig<State, Event>();
        // Firing an event the current state does not permit makes stateless4j throw
        // IllegalStateException. That is why every fire call in this class sits in a try/catch
        // that re-enables navigation.
        config.configure(State.Frame).onEntry(frameAction).permit(Event.FrameReady, State.Photo);
        config.configure(State.Photo).onEntry(photoAction).permit(Event.PhotoReady, State.Accessories).permit(Event.Reset, State.Frame);
        config.configure(State.Accessories).onEntry(accessoriesAction).permit(Event.AccessoriesReady, State.Rotate).permit(Event.Reset, State.Frame);
        config.configure(State.Rotate).onEntry(rotateAction).permit(Event.RotateReady, State.Share).permit(Event.Reset, State.Frame);
        config.configure(State.Share).onEntry(shareAction).permit(Event.Reset, State.Frame);
        // stateless4j runs onEntry actions only on transitions, not for the initial state given to
        // the constructor. After a restore, start() therefore calls the matching enable method
        // itself.
        stateMachine = new StateMachine<State, Event>(state, config);
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate calls
     * configureFsm, so the config captures non-null actions.
     */
    private Action frameAction = () -> enableFrame();

    private Action photoAction = () -> enablePhoto();

    private Action accessoriesAction = () -> enableAccessories();

    private Action rotateAction = () -> enableRotate();

    private Action shareAction = () -> enableShare();

    //endregion

    //region Enter and leave state

    private void enableFrame()
    {
        Crashlytics.log(Log.DEBUG, TAG, "enableFrame");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView bShowGallery = findViewById(R.id.bShowGallery);
        // The gallery shortcut appears only after savePicture has stored bImageSaved, that is,
        // once at least one picture has been saved.
        if (prefs.getBoolean("bImageSaved", false))
        {
            bShowGallery.setVisibility(View.VISIBLE);
        }
        else
        {
            bShowGallery.setVisibility(View.INVISIBLE);
        }
        LinearLayout button0 = findViewById(R.id.b0);
        // When b0 is hidden, the bar currently on screen is found by checking b1, b2 and b3 in
        // turn, falling back to b4. That bar then slides out while b0 slides in. Coming back from
        // Share, for example, b1 to b3 are all invisible, so b4 is the one replaced.
        if (button0.getVisibility() == View.INVISIBLE)
        {
            LinearLayout toCopy = findViewById(R.id.b1);
            if (toCopy.getVisibility() == View.INVISIBLE)
            {
                toCopy = findViewById(R.id.b2);
                if (toCopy.getVisibility() == View.INVISIBLE)
                {
                    toCopy = findViewById(R.id.b3);
                    if (toCopy.getVisibility() == View.INVISIBLE)
                    {
                        toCopy = findViewById(R.id.b4);
                    }
                }
            }
            if (OrientationUtils.getOrientation(this) == 0)
            {
                OrientationUtils.switchLayouts(this, toCopy, button0, OrientationUtils.Direction.RightLeft);
            }
            else
            {
                OrientationUtils.switchLayouts(this, toCopy, button0, OrientationUtils.Direction.DownUp);
            }
        }
        // After the slide, visibility is forced anyway: b0 and the favourites row are shown and
        // every other bar is hidden, whichever one was found above.
        LinearLayout lfav = findViewById(R.id.lFav);
        lfav.setVisibility(View.VISIBLE);
        button0 = findViewById(R.id.b0);
        button0.setVisibility(View.VISIBLE);
        LinearLayout button1 = findViewById(R.id.b1);
        button1.setVisibility(View.INVISIBLE);
        LinearLayout button2 = findViewById(R.id.b2);
        button2.setVisibility(View.INVISIBLE);
        LinearLayout button3 = findViewById(R.id.b3);
        button3.setVisibility(View.INVISIBLE);
        LinearLayout button4 = findViewById(R.id.b4);
        button4.setVisibility(View.INVISIBLE);
        // Clears the previous session's picture, camera shot and stickers so a new frame starts
        // empty.
        cleanPreviews();
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        mainToolbar.setVisibility(View.VISIBLE);
        updateUnlockButtons();
        ImageView iPinch = findViewById(R.id.iPinch);
        iPinch.setVisibility(View.INVISIBLE);
        // Leaving the Photo step by Reset can happen with the built-in preview still open, so the
        // camera is let go here.
        releaseCamera();
        refreshDisplay();
        updateFrameArea();
        RelativeLayout gallery_layout = findViewById(R.id.gallery_layout);
        // Sizes the frame area to the frame drawable's aspect ratio; see getFrameImageLayout for
        // the arithmetic.
        gallery_layout.setLayoutParams(getFrameImageLayout());
        if (getResources().getBoolean(R.bool.transparentBackground))
        {
            gallery_layout.setBackgroundResource(R.drawable.background_transparent);
        }
        RelativeLayout gallery_layout_2 = findViewById(R.id.gallery_layout_2);
        // Clears any colour chosen with frameColor or set by enablePhoto, so each session starts
        // without a backdrop.
        gallery_layout_2.setBackgroundColor(Color.TRANSPARENT);
        enableNavigation();
    }

    private void enablePhoto()
    {
        Crashlytics.log(Log.DEBUG, TAG, "enablePhoto");
        LinearLayout lfav = findViewById(R.id.lFav);
        lfav.setVisibility(View.GONE);
        LinearLayout button0 = findViewById(R.id.b0);
        LinearLayout button1 = findViewById(R.id.b1);
        // Orientation 0 slides the bars horizontally and any other orientation slides them
        // vertically. The same pattern repeats in each enable method, always moving from the
        // previous step's bar to the next one.
        if (OrientationUtils.getOrientation(this) == 0)
        {
            OrientationUtils.switchLayouts(this, button0, button1, OrientationUtils.Direction.LeftRight);
        }
        else
        {
            OrientationUtils.switchLayouts(this, button0, button1, OrientationUtils.Direction.UpDown);
        }
        LinearLayout button2 = findViewById(R.id.b2);
        button2.setVisibility(View.INVISIBLE);
        LinearLayout button3 = findViewById(R.id.b3);
        button3.setVisibility(View.INVISIBLE);
        LinearLayout button4 = findViewById(R.id.b4);
        button4.setVisibility(View.INVISIBLE);
        ImageButton bSelectCamera = findViewById(R.id.bSelectCamera);
        bSelectCamera.setVisibility(View.VISIBLE);
        ImageButton bRotateCamera = findViewById(R.id.bRotateCamera);
        // The bar opens in gallery mode, matching cameraMode 1: the OK and select-camera buttons
        // are shown, and the shutter and front/back toggle are hidden until selectCamera switches
        // to the live preview.
        bRotateCamera.setVisibility(View.GONE);
        ImageButton bOK2 = findViewById(R.id.bOK2);
        bOK2.setVisibility(View.VISIBLE);
        ImageButton bPhoto = findViewById(R.id.bPhoto);
        bPhoto.setVisibility(View.GONE);
        cameraMode = 1;
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        mainToolbar.setVisibility(View.GONE);
        RelativeLayout gallery_layout = findViewById(R.id.gallery_layout);
        refreshDisplay();
        updatePhotoArea();
        gallery_layout.setLayoutParams(getFrameImageLayout());
        // Both picture layouts get the theme colour during this step; enableFrame sets
        // gallery_layout_2 back to transparent.
        gallery_layout.setBackgroundColor(ColorUtils.getAttrColor(this, R.attr.colorPrimaryMedium));
        RelativeLayout gallery_layout_2 = findViewById(R.id.gallery_layout_2);
        gallery_layout_2.setBackgroundColor(ColorUtils.getAttrColor(this, R.attr.colorPrimaryMedium));
        // A shared image goes straight to the crop screen. Navigation stays disabled here, because
        // onActivityResult enables it when the crop returns.
        if (incomingUri != null)
        {
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Crop.of(incomingUri, destination).withMaxSize(4000, 4000).start(this);
            incomingUri = null;
        }
        else
        {
            enableNavigation();
        }
    }

    private void enableAccessories()
    {
        Crashlytics.log(Log.DEBUG, TAG, "enableAccessories");
        LinearLayout lfav = findViewById(R.id.lFav);
        lfav.setVisibility(View.GONE);
        LinearLayout button0 = findViewById(R.id.b0);
        button0.setVisibility(View.INVISIBLE);
        LinearLayout button1 = findViewById(R.id.b1);
        LinearLayout button2 = findViewById(R.id.b2);
        if (OrientationUtils.getOrientation(this) == 0)
        {
            OrientationUtils.switchLayouts(this, button1, button2, OrientationUtils.Direction.LeftRight);
        }
        else
        {
            OrientationUtils.switchLayouts(this, button1, button2, OrientationUtils.Direction.UpDown);
        }
        LinearLayout button3 = findViewById(R.id.b3);
        button3.setVisibility(View.INVISIBLE);
        LinearLayout button4 = findViewById(R.id.b4);
        button4.setVisibility(View.INVISIBLE);
        // Freezes the gallery picture where the user placed it. The finger view is rendered
        // through its drawing cache, the result is shown in imagenGalleries, and the finger view
        // is then reset so it stops taking touches.
        try
        {
            CollageFingerView galleryPreview = findViewById(R.id.gallery_preview);
            // Restores full opacity, which loadGalleryPreview lowered to 0.5 while the picture was
            // being positioned.
            galleryPreview.setAlpha(1.0f);
            galleryPreview.setDrawingCacheEnabled(true);
            Bitmap bitmap = galleryPreview.getDrawingCache();
            if (bitmap != null)
            {
                ImageView imagen = findViewById(R.id.imagenGalleries);
                ImageUtils.releaseImage(imagen);
                // In orientation 1 the capture is turned back by the value
                // OrientationUtils.getRotation returns. A rotation of 90, for example, gives
                // postRotate(-90).
                if (OrientationUtils.getOrientation(this) == 1)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-OrientationUtils.getRotation(this));
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                bitmap = Bitmap.createBitmap(bitmap);
                imagen.setImageBitmap(bitmap);
            }
            galleryPreview.setDrawingCacheEnabled(false);
            galleryPreview.reset();
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "enableAccessories: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
        }
        ImageView iPinch = findViewById(R.id.iPinch);
        iPinch.setVisibility(View.INVISIBLE);
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        mainToolbar.setVisibility(View.GONE);
        enableNavigation();
    }

    private void enableRotate()
    {
        Crashlytics.log(Log.DEBUG, TAG, "enableRotate");
        LinearLayout lfav = findViewById(R.id.lFav);
        lfav.setVisibility(View.GONE);
        LinearLayout button0 = findViewById(R.id.b0);
        button0.setVisibility(View.INVISIBLE);
        LinearLayout button1 = findViewById(R.id.b1);
        button1.setVisibility(View.INVISIBLE);
        LinearLayout button2 = findViewById(R.id.b2);
        LinearLayout button3 = findViewById(R.id.b3);
        if (OrientationUtils.getOrientation(this) == 0)
        {
            // Hides b2 and brings in b3 with the rotate and save buttons. currentBitmap already
            // holds the composite captured by ok3.
            OrientationUtils.switchLayouts(this, button2, button3, OrientationUtils.Direction.LeftRight);
        }
        else
        {
            OrientationUtils.switchLayouts(this, button2, button3, OrientationUtils.Direction.UpDown);
        }
        LinearLayout button4 = findViewById(R.id.b4);
        button4.setVisibility(View.INVISIBLE);
        ImageView iPinch = findViewById(R.id.iPinch);
        iPinch.setVisibility(View.INVISIBLE);
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        mainToolbar.setVisibility(View.GONE);
        enableNavigation();
    }

    private void enableShare()
    {
        Crashlytics.log(Log.DEBUG, TAG, "enableShare");
        LinearLayout lfav = findViewById(R.id.lFav);
        lfav.setVisibility(View.GONE);
        LinearLayout button0 = findViewById(R.id.b0);
        button0.setVisibility(View.INVISIBLE);
        LinearLayout button1 = findViewById(R.id.b1);
        button1.setVisibility(View.INVISIBLE);
        LinearLayout button2 = findViewById(R.id.b2);
        button2.setVisibility(View.INVISIBLE);
        LinearLayout button3 = findViewById(R.id.b3);
        LinearLayout button4 = findViewById(R.id.b4);
        if (OrientationUtils.getOrientation(this) == 0)
        {
            // Brings in b4, the sharing bar. By now pictureFile points at the JPEG that
            // savePicture has just written.
            OrientationUtils.switchLayouts(this, button3, button4, OrientationUtils.Direction.LeftRight);
        }
        else
        {
            OrientationUtils.switchLayouts(this, button3, button4, OrientationUtils.Direction.UpDown);
        }
        ImageView iPinch = findViewById(R.id.iPinch);
        iPinch.setVisibility(View.INVISIBLE);
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        mainToolbar.setVisibility(View.GONE);
        enableNavigation();
    }

    //endregion

    /**
     * Computes the layout of the frame image so that it fits the available screen area
     * keeping the aspect ratio of the current frame
     *
     * @return layout parameters for the frame image
     */
    private RelativeLayout.LayoutParams getFrameImageLayout()
    {
        // Fits the frame drawable into the screen without distortion. The drawable is found by
        // name (prefijo_foto plus the frame index), and only its bounds are decoded. As a side
        // effect, the call refreshes the cached orientation and rotation fields.
        Crashlytics.log(Log.DEBUG, TAG, "getFrameImageLayout");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String nombreFoto = getResources().getString(R.string.prefijo_foto) + getFrameIndex();
        int id = getResources().getIdentifier(nombreFoto, "drawable", getPackageName());
        BitmapFactory.decodeResource(getResources(), id, options);
        orientation = OrientationUtils.getOrientation(this);
        rotation = OrientationUtils.getRotation(this);
        int frameWidth, frameHeight;
        // Orientation 1 swaps the drawable's sides before fitting; for example, an 800x1200
        // drawable is fitted as 1200x800.
        if (orientation == 1)
        {
            frameWidth = options.outHeight;
            frameHeight = options.outWidth;
        }
        else
        {
            frameWidth = options.outWidth;
            frameHeight = options.outHeight;
        }
        int width, height;
        // Compares the vertical and horizontal scale and keeps the smaller one. Example: a
        // 1080x1920 screen and an 800x1200 frame give 1920/1200 = 1.6 against 1080/800 = 1.35, so
        // the width is fixed at 1080 and the height becomes 1080*1200/800 = 1620. The integer
        // arithmetic truncates any fraction.
        if ((float) screenSize.y / frameHeight > (float) screenSize.x / frameWidth)
        {
            width = screenSize.x;
            height = screenSize.x * frameHeight / frameWidth;
        }
        else
        {
            height = screenSize.y;
            width = screenSize.y * frameWidth / frameHeight;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Crashlytics.log(Log.DEBUG, TAG, "getFrameImageLayout: width: " + width);
        Crashlytics.log(Log.DEBUG, TAG, "getFrameImageLayout: height: " + height);
        return lp;
    }

    @Override
    protected void start()
    {
        Crashlytics.log(Log.DEBUG, TAG, "start");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FrameActivity.this);
        // The tutorial opens over this screen while the setup below continues. It appears only
        // when both the tutorialEnabled preference (default true) and the bInitTutorial resource
        // flag allow it.
        if (prefs.getBoolean("tutorialEnabled", true) && getResources().getBoolean(R.bool.bInitTutorial))
        {
            Intent tutorialIntent = new Intent(this, TutorialActivity.class);
            this.startActivity(tutorialIntent);
        }
        super.start();
        // Re-applies the current state's layout. This is needed after recreation, when the machine
        // starts directly in a later state without any onEntry action having run.
        if (stateMachine.getState() == State.Frame)
        {
            Crashlytics.log(Log.DEBUG, TAG, "start: State.Frame");
            Analytics.getInstance().logEvent(new CustomEvent("AppInit").putCustomAttribute("State", "Frame"));
            enableFrame();
        }
        else if (stateMachine.getState() == State.Photo)
        {
            Crashlytics.log(Log.DEBUG, TAG, "start: State.Photo");
            Analytics.getInstance().logEvent(new CustomEvent("AppInit").putCustomAttribute("State", "Photo"));
            enablePhoto();
            // Si se ha cargado una imagen la mostramos en la vista previa
            if (imageLoaded)
            {
                ImageView imagen = findViewById(R.id.imagenGalleries);
                ImageUtils.releaseImage(imagen);
                if (OrientationUtils.getOrientation(this) == 1)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-OrientationUtils.getRotation(this));
                    currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                }
                imagen.setImageBitmap(currentBitmap);
            }
        }
        else if (stateMachine.getState() == State.Accessories)
        {
            Crashlytics.log(Log.DEBUG, TAG, "start: State.Accessories");
            Analytics.getInstance().logEvent(new CustomEvent("AppInit").putCustomAttribute("State", "Accessories"));
            enableAccessories();
            if (imageLoaded)
            {
                // In Accessories and Rotate the restored composite already contains the frame, so
                // it goes into imagenAccesories and the frame view gets a transparent placeholder.
                ImageView imagenCamera = findViewById(R.id.imagen);
                ImageUtils.releaseImage(imagenCamera);
                imagenCamera.setImageResource(R.drawable.custom_background_transparent);
                ImageView imagen = findViewById(R.id.imagenAccesories);
                ImageUtils.releaseImage(imagen);
                imagen.setImageBitmap(currentBitmap);
            }
        }
        else if (stateMachine.getState() == State.Rotate)
        {
            Crashlytics.log(Log.DEBUG, TAG, "start: State.Rotate");
            Analytics.getInstance().logEvent(new CustomEvent("AppInit").putCustomAttribute("State", "Rotate"));
            enableRotate();
            if (imageLoaded)
            {
                ImageView imagenCamera = findViewById(R.id.imagen);
                ImageUtils.releaseImage(imagenCamera);
                imagenCamera.setImageResource(R.drawable.custom_background_transparent);
                ImageView imagen = findViewById(R.id.imagenAccesories);
                ImageUtils.releaseImage(imagen);
                imagen.setImageBitmap(currentBitmap);
            }
        }
        else if (stateMachine.getState() == State.Share)
        {
            Crashlytics.log(Log.DEBUG, TAG, "start: State.Share");
            Analytics.getInstance().logEvent(new CustomEvent("AppInit").putCustomAttribute("State", "Share"));
            // Unlike the other branches, this one does not check imageLoaded, because onCreate
            // decoded currentBitmap from pictureFile for the Share state.
            enableShare();
            ImageView imagenCamera = findViewById(R.id.imagen);
            ImageUtils.releaseImage(imagenCamera);
            imagenCamera.setImageResource(R.drawable.custom_background_transparent);
            ImageView imagen = findViewById(R.id.imagenAccesories);
            ImageUtils.releaseImage(imagen);
            imagen.setImageBitmap(currentBitmap);
        }
        getDrawer().setAboutActivity(AboutActivity.class);
        getMenuHelper().setAboutActivity(AboutActivity.class);
        getMenuHelper().setTutorialActivity(TutorialActivity.class);
    }

    //region Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Crashlytics.log(Log.DEBUG, TAG, "onCreate");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Accepts a single image sent from another app. The stream URI is held until the Photo
        // step starts its crop.
        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            if (type.startsWith("image/"))
            {
                incomingUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        }

        // The listener completes start(View): when an interstitial closes, it fires Reset.
        setInterstitialListener(new InterstitialAdListener());
        // Creación de la máquina de estados
        if (savedInstanceState == null)
        {   // Arranque normal de la app
            configureFsm(State.Frame);
        }
        else
        {   // Reinicio por giro de pantalla o excepción
            // The keys here must match those written in onSaveInstanceState.
            State state = (State) savedInstanceState.getSerializable("photoStatus");
            configureFsm(state);
            externalPhotoFile = (File) savedInstanceState.getSerializable("externalPhotoFile");
            pictureFile = (File) savedInstanceState.getSerializable("pictureFile");
            imageLoaded = savedInstanceState.getBoolean("imageLoaded");
            // The work-in-progress states restore the composite from the cache file tmpfile, and
            // only when imageLoaded says it was written. Share reloads the JPEG that savePicture
            // wrote.
            if (stateMachine.getState() == State.Photo || stateMachine.getState() == State.Accessories || stateMachine.getState() == State.Rotate)
            {   // Restauramos el bitmap si lo hubiera
                if (imageLoaded)
                {
                    Crashlytics.log(Log.DEBUG, TAG, "onCreate: loading Image");
                    File file = new File(getCacheDir(), "tmpfile");
                    currentBitmap = BitmapFactory.decodeFile(file.getPath());
                }
            }
            else if (stateMachine.getState() == State.Share)
            {
                currentBitmap = BitmapFactory.decodeFile(pictureFile.getPath());
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FrameActivity.this);
        // The locking decision is made once, on the first run, and kept in preferences; later runs
        // do not ask LockUtils again.
        if (!prefs.contains("lockedImages"))
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (LockUtils.shouldLockImages(this))
            {
                editor.putBoolean("lockedImages", true);
            }
            else
            {
                editor.putBoolean("lockedImages", false);
            }
            editor.apply();
        }
    }

    //endregion

    //region Button actions

    public void showGallery(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "showGallery");
        // Only reachable from the Frame step, and enableFrame shows this button only after
        // bImageSaved has been stored.
        if (!stateMachine.isInState(State.Frame))
        {
            Crashlytics.log(Log.DEBUG, TAG, "showGallery: estado incorrecto");
            return;
        }
        Analytics.getInstance().logEvent(new CustomEvent("Show Gallery"));
        Intent i = new Intent(this, GalleryActivity.class);
        i.putExtra("com.ixranix.gallery.FRAGMENT_INDEX", 1);
        startActivity(i);
    }

    private void updateUnlockButtons()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FrameActivity.this);
        // A frame needs unlocking when its index is a multiple of iUnlockInterval, locking is on,
        // and unlockImagen plus the index is not true. With an interval of 3, for example, frames
        // 3, 6 and 9 are locked until unlocked individually. Index 0 also satisfies the modulo
        // test.
        if ((getFrameIndex() % getResources().getInteger(R.integer.iUnlockInterval) == 0) && prefs.getBoolean("lockedImages", false) && !prefs.getBoolean("unlockImagen" + getFrameIndex(), false))
        {
            ImageButton bOK1 = findViewById(R.id.bOK1);
            bOK1.setVisibility(View.GONE);
            ImageButton bUnlock = findViewById(R.id.bUnlock);
            bUnlock.setVisibility(View.VISIBLE);
        }
        else
        {
            ImageButton bOK1 = findViewById(R.id.bOK1);
            bOK1.setVisibility(View.VISIBLE);
            ImageButton bUnlock = findViewById(R.id.bUnlock);
            bUnlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void forward(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "forward");
        // Moving to another frame re-evaluates whether OK or the unlock button belongs to the new
        // index.
        super.forward(view);
        updateUnlockButtons();
    }

    @Override
    public void back(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "forward");
        super.back(view);
        updateUnlockButtons();
    }

    public void ok1(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "ok1");
        if (!stateMachine.isInState(State.Frame))
        {
            Crashlytics.log(Log.DEBUG, TAG, "ok1: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        try
        {
            // Moves to Photo; the entry action enablePhoto swaps the bars and starts a crop if an
            // image was shared in.
            stateMachine.fire(Event.FrameReady);
        }
        catch (IllegalStateException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "ok1: exception: " + e.getMessage());
            Crashlytics.logException(e);
        }
    }

    //endregion

    //region Buttons to unlock images
    public void unlock(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "unlock");
        if (!stateMachine.isInState(State.Frame))
        {
            Crashlytics.log(Log.DEBUG, TAG, "ok1: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this, AdsHelper.getDialogTheme(this));
        LayoutInflater inflater = LayoutInflater.from(this);
        View reviewDialogView = inflater.inflate(R.layout.review_dialog, null);
        TextView textContent = reviewDialogView.findViewById(R.id.text_content);
        textContent.setText(getResources().getString(R.string.tRewardedAdText));
        // Both dialog buttons report back to onClick below, which tells them apart by the which
        // argument.
        builder.setView(reviewDialogView).setTitle(getResources().getString(R.string.tRewardedAdTitle)).setIcon(R.drawable.ic_lock_open_white_24dp).setNegativeButton(getResources().getString(R.string.tReviewYesBNeu), this).setPositiveButton(getResources().getString(R.string.tReviewBYes), this);
        rewardDialog = builder.create();
        rewardDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {   // Usuario dice que sí
            Analytics.getInstance().logEvent(new CustomEvent("RewardedAd").putCustomAttribute("Accept", "Yes"));
            // The return value says only whether the rewarded ad could be shown. A false result
            // gets an error toast, and the dialog is hidden in every case.
            boolean userReward = showRewardedAd();
            if (!userReward)
            {
                Toast.makeText(FrameActivity.this, getResources().getString(R.string.eRewardedAd), Toast.LENGTH_SHORT).show();
            }
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {   // Usuario dice que no, cerrar el diálogo
            Analytics.getInstance().logEvent(new CustomEvent("RewardedAd").putCustomAttribute("Accept", "No"));
        }
        rewardDialog.hide();
    }

    //endregion

    //region Camera preview buttons

    public void selectCamera(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "selectCamera");
        if (!stateMachine.isInState(State.Photo))
        {
            Crashlytics.log(Log.DEBUG, TAG, "selectCamera: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        // Without the camera permission, the request uses code 1. On grant,
        // onRequestPermissionsResult calls this method again with a null view, which it never
        // reads.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            // Mode 2 marks the live preview. The OK button is replaced by the shutter, and the
            // front/back toggle appears only on devices that have a front camera.
            cameraMode = 2;
            Analytics.getInstance().logEvent(new CustomEvent("Load Image").putCustomAttribute("Source", "Internal Camera"));
            disableNavigation();
            findViewById(R.id.bOK2).setVisibility(View.GONE);
            findViewById(R.id.bPhoto).setVisibility(View.VISIBLE);
            if (CameraUtils.hasFrontCamera())
            {
                findViewById(R.id.bSelectCamera).setVisibility(View.GONE);
                findViewById(R.id.bRotateCamera).setVisibility(View.VISIBLE);
            }
            cleanPreviews();
            ImageView iPinch = findViewById(R.id.iPinch);
            iPinch.setVisibility(View.INVISIBLE);
            // Always starts on the back camera. Any camera still held is released first, because
            // opening a Camera that is already open fails.
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            releaseCamera();
            initCamera();
            enableNavigation();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            enableNavigation();
        }
    }

    public void rotateCamera(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "rotateCamera");
        if (!stateMachine.isInState(State.Photo))
        {
            Crashlytics.log(Log.DEBUG, TAG, "rotateCamera: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
        findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
        // Switches to the front camera; the select-camera button now shown returns to the back one
        // through selectCamera.
        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        releaseCamera();
        initCamera();
        enableNavigation();
    }

    public void selectGallery(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "selectGallery");
        if (!stateMachine.isInState(State.Photo))
        {
            Crashlytics.log(Log.DEBUG, TAG, "selectGallery: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Analytics.getInstance().logEvent(new CustomEvent("Load Image").putCustomAttribute("Source", "Gallery"));
            disableNavigation();
            findViewById(R.id.bOK2).setVisibility(View.VISIBLE);
            findViewById(R.id.bPhoto).setVisibility(View.GONE);
            findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
            findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
            cameraMode = 1;
            releaseCamera();
            // Navigation stays disabled until onActivityResult runs for SELECT_GALLERY, cancelled
            // or not.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            // pick picture
            i.setType("image/*");
            startActivityForResult(i, FrameActivity.SELECT_GALLERY);
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
            enableNavigation();
        }
    }

    public void selectExternalCamera(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "selectExternalCamera");
        if (!stateMachine.isInState(State.Photo))
        {
            Crashlytics.log(Log.DEBUG, TAG, "selectGallery: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        // Both permissions are needed: one to create the output file and one for the camera.
        // Request code 3 resumes here on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            Analytics.getInstance().logEvent(new CustomEvent("Load Image").putCustomAttribute("Source", "External Camera"));
            disableNavigation();
            findViewById(R.id.bOK2).setVisibility(View.VISIBLE);
            findViewById(R.id.bPhoto).setVisibility(View.GONE);
            findViewById(R.id.bSelectCamera).setVisibility(View.VISIBLE);
            findViewById(R.id.bRotateCamera).setVisibility(View.GONE);
            cameraMode = 1;
            releaseCamera();
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try
            {
                // Creates the file the external camera app must write into. On every failure
                // below, this method shows a toast, re-enables navigation, deletes the file and
                // returns.
                externalPhotoFile = FileUtils.createImageFile("Original", null);
                Crashlytics.log(Log.DEBUG, TAG, "selectExternalCamera: externalPhotoFile: " + externalPhotoFile.getPath());
            }
            catch (Exception e)
            {
                Crashlytics.log(Log.DEBUG, TAG, "selectExternalCamera: exception: " + e.getMessage());
                Crashlytics.logException(e);
                Toast.makeText(FrameActivity.this, getResources().getString(R.string.eSDCard), Toast.LENGTH_SHORT).show();
                enableNavigation();
                try
                {
                    if (externalPhotoFile != null)
                    {
                        externalPhotoFile.delete();
                    }
                }
                catch (Throwable t)
                {
                }
                return;
            }
            Uri outputFileUri;
            try
            {
                // A content URI from the app's FileProvider (authority is the package name plus
                // .provider) is tried first. If getUriForFile throws, a plain file URI is used
                // instead.
                outputFileUri = FileProvider.getUriForFile(FrameActivity.this, getPackageName() + ".provider", externalPhotoFile);
            }
            catch (Exception e)
            {
                try
                {
                    Crashlytics.log(Log.DEBUG, TAG, "selectExternalCamera: exception: " + e.getMessage());
                    Crashlytics.logException(e);
                    outputFileUri = Uri.fromFile(externalPhotoFile);
                }
                catch (Exception ex)
                {
                    Crashlytics.log(Log.DEBUG, TAG, "selectExternalCamera: exception: " + ex.getMessage());
                    Crashlytics.logException(ex);
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eExtCamara), Toast.LENGTH_SHORT).show();
                    enableNavigation();
                    try
                    {
                        if (externalPhotoFile != null)
                        {
                            externalPhotoFile.delete();
                        }
                    }
                    catch (Throwable t)
                    {
                    }
                    return;
                }
            }
            try
            {
                i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // On LOLLIPOP and lower, the output URI is also attached as ClipData with read and
                // write grant flags so the camera app receives permission to write to it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                {
                    i.setClipData(ClipData.newRawUri("", outputFileUri));
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(i, FrameActivity.SELECT_PHOTO);
            }
            catch (Exception e)
            {
                Crashlytics.log(Log.DEBUG, TAG, "selectExternalCamera: exception: " + e.getMessage());
                Crashlytics.logException(e);
                Toast.makeText(FrameActivity.this, getResources().getString(R.string.eExtCamara), Toast.LENGTH_SHORT).show();
                enableNavigation();
                try
                {
                    if (externalPhotoFile != null)
                    {
                        externalPhotoFile.delete();
                    }
                }
                catch (Throwable t)
                {
                }
                return;
            }
        }
        else
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
            enableNavigation();
        }
    }

    public void photo(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "photo");
        if (!stateMachine.isInState(State.Photo))
        {
            Crashlytics.log(Log.DEBUG, TAG, "photo: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        // Clearing the flag arms onAutoFocus for this shot. Any exception from autoFocus,
        // including when no camera is open, is reported and navigation comes back on.
        focusPending = false;
        try
        {
            camera.autoFocus(this);
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "photo: exception" + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara2), Toast.LENGTH_SHORT).show();
            Analytics.getInstance().logEvent(new CustomEvent("Take photo").putCustomAttribute("Result", "Init error"));
            enableNavigation();
        }
    }


    /**
     * Launches the chroma editor on the given picture
     *
     * @param chroma location of the picture to edit
     */
    private void applyChroma(Uri chroma)
    {
        Crashlytics.log(Log.DEBUG, TAG, "applyChroma");
        Intent intent = new Intent(this, ChromaActivity.class);
        // The editor receives a file path and an output file URI in the cache directory; its
        // result comes back under APPLY_CHROMA.
        intent.putExtra("image", chroma.getPath());
        intent.putExtra("output", Uri.fromFile(new File(getCacheDir(), "chroma")));
        startActivityForResult(intent, APPLY_CHROMA);
    }

    /**
     * Decodes a new bitmap scaling a selected picture down to a scale sufficient for drawing it
     * with current frame size
     *
     * @param selectedImage the selected original picture
     * @return decoded bitmap
     * @throws IOException when the picture can't be read
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException
    {
        Crashlytics.log(Log.DEBUG, TAG, "decodeUri");
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = 1;
        options.inJustDecodeBounds = true;
        // Only the bounds are decoded first. That consumes the stream, so a second stream is
        // opened for the real decode below.
        try (InputStream input = getContentResolver().openInputStream(selectedImage))
        {
            BitmapFactory.decodeStream(input, null, options);
        }

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        updatePhotoArea();
        // Halves the width before testing but the height only after it fails, so the loop stops at
        // the first scale whose next halving would fit the screen. Example: a 4000x3000 image on a
        // 1080x1920 screen fails at width 2000, passes at width 1000 with height 1500/2 = 750, and
        // ends with scale 2, decoding 2000x1500. An 800x600 image keeps scale 1.
        while (true)
        {
            width_tmp /= 2;
            if (width_tmp <= screenSize.x && height_tmp / 2 <= screenSize.y)
            {
                break;
            }
            height_tmp /= 2;
            scale *= 2;
        }
        Crashlytics.log(Log.DEBUG, TAG, "decodeUri: scale: " + scale);

        // Decode with inSampleSize
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        // RGB_565 uses two bytes per pixel instead of four, at the cost of alpha and some colour
        // depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap temp;
        try (InputStream input = getContentResolver().openInputStream(selectedImage))
        {
            temp = BitmapFactory.decodeStream(input, null, options);
        }

        return temp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip the switch but still reach enableNavigation at the end,
        // so the buttons come back after the user backs out of any launched screen.
        if (resultCode == Activity.RESULT_OK)
        {
            Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: RESULT_OK");
            switch (requestCode)
            {
                case SELECT_PHOTO:
                    Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: SELECT_PHOTO");
                    try
                    {
                        // The camera app wrote into externalPhotoFile; the crop always writes into
                        // the cache file cropped, overwriting the previous crop.
                        Uri source = Uri.fromFile(externalPhotoFile);
                        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        Crop.of(source, destination).withMaxSize(4000, 4000).start(this);
                    }
                    catch (Throwable t)
                    {
                        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: exception: " + t.getMessage());
                        Crashlytics.logException(t);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CROP_IMAGE:
                    Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: REQUEST_CROP");
                    try
                    {
                        // The bChroma resource decides whether the cropped picture first passes
                        // through the chroma editor or is decoded at screen scale and placed
                        // directly.
                        if (getResources().getBoolean(R.bool.bChroma))
                        {
                            applyChroma(Crop.getOutput(data));
                        }
                        else
                        {
                            loadGalleryPreview(decodeUri(Crop.getOutput(data)));
                        }
                    }
                    catch (Throwable t)
                    {
                        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: exception: " + t.getMessage());
                        Crashlytics.logException(t);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PICK_IMAGE:
                {
                    Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: REQUEST_PICK");
                    Uri pickedDestination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    // Unlike the other cases, this one has no try/catch, so a null data Intent or
                    // an exception from the crop library propagates out of this method.
                    Crop.of(data.getData(), pickedDestination).withMaxSize(1000, 1000).start(this);
                    break;
                }
                case 1001:
                    // Navigation is not enabled again for this request
                    return;
                case APPLY_CHROMA:
                    Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: APPLY_CHROMA");
                    try
                    {
                        Uri chromaResult = data.getParcelableExtra("output");
                        Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), chromaResult);
                        loadGalleryPreview(selectedImage);
                    }
                    catch (Throwable t)
                    {
                        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: exception: " + t.getMessage());
                        Crashlytics.logException(t);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SELECT_GALLERY:
                    Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: SELECT_GALLERY");
                    try
                    {
                        Uri source = data.getData();
                        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        Crop.of(source, destination).withMaxSize(4000, 4000).start(this);
                    }
                    catch (Throwable t)
                    {
                        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: exception: " + t.getMessage());
                        Crashlytics.logException(t);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case INSERT_ACCESSORY:
                    Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: INSERT_ACCESSORY");
                    try
                    {
                        // A missing extra yields resource id 0.
                        int stickerId = data.getIntExtra("com.ixranix.accessories.SER_KEY", 0);
                        Bitmap bitmap = ImageUtils.decodeSampledBitmap(getResources(), stickerId, 256, 256);
                        loadAccessoryPreview(bitmap, 0.25f);
                    }
                    catch (Throwable t)
                    {
                        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: exception: " + t.getMessage());
                        Crashlytics.logException(t);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case INSERT_TEXT:
                    Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: INSERT_TEXT");
                    try
                    {
                        SerialBitmap sb = (SerialBitmap) data.getSerializableExtra("com.ixranix.editor.SER_KEY");
                        loadAccessoryPreview(sb.bitmap, 1.0f);
                    }
                    catch (Throwable t)
                    {
                        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult: exception: " + t.getMessage());
                        Crashlytics.logException(t);
                        Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        enableNavigation();
    }

    private void initCamera()
    {
        Crashlytics.log(Log.DEBUG, TAG, "initCamera");
        // Falls back to the back camera even when the front one was asked for, on devices without
        // a front camera.
        if (!CameraUtils.hasFrontCamera())
        {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        Display display = getWindowManager().getDefaultDisplay();
        int displayRotation = display.getRotation();
        Crashlytics.log(Log.DEBUG, TAG, "initCamera: Rotation: " + displayRotation);
        Crashlytics.log(Log.DEBUG, TAG, "initCamera: selectedCamera: " + cameraId);
        try
        {
            camera = CameraUtils.openCamera(cameraId, displayRotation);
            Camera.Parameters settings = camera.getParameters();
            List<String> focusModes = settings.getSupportedFocusModes();
            // Autofocus and auto flash are requested only when the camera lists them, so
            // unsupported values never reach setParameters.
            if (focusModes != null)
            {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    settings.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            List<String> flashModes = settings.getSupportedFlashModes();
            if (flashModes != null)
            {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
                {
                    settings.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }
            // Also refreshes the cached orientation field used a few lines below. In orientation 0
            // the frame box's height is passed first, matching camera sizes given in the sensor's
            // landscape orientation.
            RelativeLayout.LayoutParams params = getFrameImageLayout();
            Camera.Size optimalPictureSize;
            if (OrientationUtils.getOrientation(this) == 0)
            {
                optimalPictureSize = CameraUtils.getOptimalPictureSize(params.height, params.width, settings);
            }
            else
            {
                optimalPictureSize = CameraUtils.getOptimalPictureSize(params.width, params.height, settings);
            }
            // If no size matches, the camera's current picture size is kept and still used for the
            // container arithmetic.
            if (optimalPictureSize != null)
                settings.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
            else
            {
                optimalPictureSize = settings.getPictureSize();
            }
            // The smaller ratio wins so the preview keeps the picture's aspect. Example: a
            // 1080x1920 screen in orientation 0 with a 1600x1200 picture gives deltaW = 1080/1200
            // = 0.9 and deltaH = 1920/1600 = 1.2. The container is then 1080 by 1920*0.9/1.2 =
            // 1440, a 3:4 box.
            float deltaW, deltaH;
            if (orientation == 0)
            {
                deltaW = screenSize.x / (float) optimalPictureSize.height;
                deltaH = screenSize.y / (float) optimalPictureSize.width;
            }
            else
            {
                deltaW = screenSize.x / (float) optimalPictureSize.width;
                deltaH = screenSize.y / (float) optimalPictureSize.height;
            }
            int finalWidth = (int) (screenSize.x * Math.min(deltaW, deltaH) / deltaW), finalHeight = (int) (screenSize.y * Math.min(deltaW, deltaH) / deltaH);
            cameraContainer = findViewById(R.id.camera_preview);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            cameraContainer.setLayoutParams(lp);
            Camera.Size optimalPreviewSize;
            if (OrientationUtils.getOrientation(this) == 0)
            {
                // The preview size is chosen for the container just computed, with the sides
                // swapped in orientation 0 as for the picture size.
                optimalPreviewSize = CameraUtils.getOptimalPreviewSize(finalHeight, finalWidth, settings);
            }
            else
            {
                optimalPreviewSize = CameraUtils.getOptimalPreviewSize(finalWidth, finalHeight, settings);
            }
            if (optimalPreviewSize != null)
                settings.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            // A rejected parameter set is only logged; the preview still starts with the camera's
            // previous settings.
            try
            {
                camera.setParameters(settings);
            }
            catch (Exception e)
            {
                Crashlytics.log(Log.DEBUG, TAG, "initCamera: exception: " + e.getMessage());
                Crashlytics.logException(e);
            }
            cameraPreview = new CameraPreview(this, camera);
            cameraContainer.addView(cameraPreview);
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "initCamera: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara), Toast.LENGTH_SHORT).show();
            releaseCamera();
            enablePhoto();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onAutoFocus");
        // onAutoFocus can be delivered again after the first call for the same press; only the
        // first call takes the picture.
        if (focusPending)
        {
            Crashlytics.log(Log.DEBUG, TAG, "onAutoFocus. Segunda llamada. Saliendo para evitar error");
            return;
        }
        focusPending = true;
        try
        {
            if (success)
            {
                // This activity is the shutter and JPEG callback; no raw callback is passed, so
                // onPictureTaken receives JPEG bytes.
                camera.takePicture(this, null, this);
            }
            else
            {
                // A failed focus takes no picture. focusPending stays set until the next photo()
                // clears it.
                enableNavigation();
                Analytics.getInstance().logEvent(new CustomEvent("Take photo").putCustomAttribute("Result", "No focus"));
            }
        }
        catch (RuntimeException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "onAutoFocus: exception: " + e.getMessage());
            enableNavigation();
            Crashlytics.logException(e);
            Analytics.getInstance().logEvent(new CustomEvent("Take photo").putCustomAttribute("Result", "Focus error"));
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara2), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onPictureTaken");

        try
        {

            // Calculate inSampleSize and the required transformation
            // inSampleSize must be a power of 2
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The same Options object serves both bounds passes, so the frame's size is copied
            // into destinationWidth and destinationHeight before the photo's bounds overwrite
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            String nombreFoto = getResources().getString(R.string.prefijo_foto) + getFrameIndex();
            int id = getResources().getIdentifier(nombreFoto, "drawable", getPackageName());
            Matrix matrix = new Matrix();
            BitmapFactory.decodeResource(getResources(), id, options);
            int destinationWidth = options.outWidth, destinationHeight = options.outHeight;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = 1;
            // The sample size is one power of two below the power nearest the long-side ratio.
            // Example: a 1000x1500 frame and a 6000x4000 shot give 1500/6000 = 0.25, log base 0.5
            // is 2, 2^2 = 4, halved to 2. A 4000x3000 shot gives 0.375, which rounds to 1, so 2^1
            // halved gives 1.
            if (options.outWidth > destinationHeight || options.outHeight > destinationWidth)
            {
                double scaleWidth = Math.max(destinationWidth, destinationHeight), scaleHeight = Math.max(options.outHeight, options.outWidth);
                double scaleFactor = scaleWidth / scaleHeight;
                scale = (int) Math.pow(2, (int) Math.round(Math.log(scaleFactor) / Math.log(0.5)));
                scale /= 2;
            }

            // Decode the bitmap, transform it and show it in the user interface
            if (scale < 1)
            {
                scale = 1;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Front camera shots are mirrored horizontally before being turned by 90 minus the
            // rotation OrientationUtils reports; a rotation of 0 turns them 90 degrees.
            if (CameraUtils.isFrontCamera(cameraId))
            {
                matrix.postScale(-1, 1);
            }
            matrix.postRotate(90 - OrientationUtils.getRotation(this));
            Bitmap rotatedBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
            releaseCamera();
            ImageView imagenCamara = findViewById(R.id.imagenCamera);
            ImageUtils.releaseImage(imagenCamara);
            imagenCamara.setImageBitmap(rotatedBitmap);
            // The shot goes straight to Accessories without a crop. cameraMode returns to 1 so
            // onResume does not reopen the camera.
            stateMachine.fire(Event.PhotoReady);
            cameraMode = 1;
            Analytics.getInstance().logEvent(new CustomEvent("Take photo").putCustomAttribute("Result", "OK"));
            enableNavigation();
        }
        catch (Throwable exception)
        {
            Crashlytics.log(Log.DEBUG, TAG, "onPictureTaken: exception: " + exception.getMessage());
            Crashlytics.logException(exception);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara2), Toast.LENGTH_SHORT).show();
            releaseCamera();
            Analytics.getInstance().logEvent(new CustomEvent("Take photo").putCustomAttribute("Result", "Final error"));
            // Re-entering Photo restores the gallery-mode bar after a failed shot.
            enablePhoto();
            enableNavigation();
        }
    }

    private void loadGalleryPreview(Bitmap image)
    {
        Crashlytics.log(Log.DEBUG, TAG, "cargaGaleria");
        try
        {
            CollageFingerView galleryPreview = findViewById(R.id.gallery_preview);
            // The picture is made movable and shown at half opacity while being positioned;
            // enableAccessories restores full opacity before freezing it.
            galleryPreview.setLocked(false);
            galleryPreview.setImage(image);
            galleryPreview.setAlpha(0.5f);
            galleryPreview.setTouchMode(3);
            findViewById(R.id.iPinch).setVisibility(View.VISIBLE);
        }
        catch (Throwable t)
        {
            Crashlytics.log(Log.DEBUG, TAG, "cargaAccesorio: exception: " + t.getMessage());
            Crashlytics.logException(t);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAccessoryPreview(Bitmap bitmap, float alpha)
    {
        Crashlytics.log(Log.DEBUG, TAG, "cargaAccesorio");
        try
        {
            CollageFingerView accessoryPreview = findViewById(R.id.accessory_preview);
            // Stickers and text share the accessory_preview view, so a new one replaces the
            // previous one until cleanPreviews resets it.
            accessoryPreview.setLocked(false);
            accessoryPreview.setImage(bitmap);
            accessoryPreview.setTouchMode(3);
        }
        catch (Throwable t)
        {
            Crashlytics.log(Log.DEBUG, TAG, "cargaAccesorio: exception: " + t.getMessage());
            Crashlytics.logException(t);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
        }
    }

    public void ok2(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "ok2");
        if (!stateMachine.isInState(State.Photo))
        {
            Crashlytics.log(Log.DEBUG, TAG, "ok2: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        ImageView fake = findViewById(R.id.imagen);
        fake.requestFocus();
        try
        {
            // Moves on even when no picture was loaded; enableAccessories copes with a null
            // drawing cache.
            stateMachine.fire(Event.PhotoReady);
        }
        catch (IllegalStateException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "ok2: exception: " + e.getMessage());
            Crashlytics.logException(e);
            enableNavigation();
        }
    }

    public void textEditor(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "textEditor");
        if (!stateMachine.isInState(State.Accessories))
        {
            Crashlytics.log(Log.DEBUG, TAG, "textEditor: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        Analytics.getInstance().logEvent(new CustomEvent("TextEditor"));
        // When the editor module is missing, it is installed with feature 2. onModuleInstalled(2)
        // then opens the editor, and navigation stays disabled until the result or an install
        // error arrives.
        if (moduleManager.getInstalledModules().contains("dyn_editor"))
        {
            Intent i = new Intent();
            i.setClassName("com.ixranix.frames.love3", "com.ixranix.dynamic.editor.EditorActivity");
            startActivityForResult(i, INSERT_TEXT);
        }
        else
        {
            moduleManager.installModule("dyn_editor", 2);
        }
    }

    public void accessories(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "accessories");
        if (!stateMachine.isInState(State.Accessories))
        {
            Crashlytics.log(Log.DEBUG, TAG, "accessories: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        // Same pattern as the text editor, with feature 1 for the stickers module.
        if (moduleManager.getInstalledModules().contains("dyn_stickers"))
        {
            Intent i = new Intent();
            i.setClassName("com.ixranix.frames.love3", "com.ixranix.dynamic.stickers.AccessoriesActivity");
            startActivityForResult(i, INSERT_ACCESSORY);
        }
        else
        {
            moduleManager.installModule("dyn_stickers", 1);
        }
    }

    public void ok3(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "ok3");
        if (!stateMachine.isInState(State.Accessories))
        {
            Crashlytics.log(Log.DEBUG, TAG, "ok3: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        ImageView fake = findViewById(R.id.imagen);
        fake.requestFocus();
        try
        {
            // The composite must be captured into currentBitmap before leaving Accessories,
            // because the Rotate and save steps work only on that bitmap.
            if (preparePictureBitmap(R.id.gallery_layout))
            {
                stateMachine.fire(Event.AccessoriesReady);
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
                Crashlytics.log(Log.DEBUG, TAG, "ok3: bitmap no preparado");
                enableNavigation();
            }
        }
        catch (IllegalStateException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "ok3: exception: " + e.getMessage());
            Crashlytics.logException(e);
            enableNavigation();
        }
    }

    public void rotateLeft(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "rotateLeft");
        if (!stateMachine.isInState(State.Rotate))
        {
            Crashlytics.log(Log.DEBUG, TAG, "rotateLeft: estado incorrecto");
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        // Replaces currentBitmap with a copy turned 90 degrees, so width and height swap.
        // cleanPreviews clears the other layers so only the rotated composite stays visible.
        currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
        cleanPreviews();
        ImageView imagen = findViewById(R.id.imagen);
        ImageUtils.releaseImage(imagen);
        imagen.setImageBitmap(currentBitmap);
    }

    public void rotateRight(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "rotateRight");
        if (!stateMachine.isInState(State.Rotate))
        {
            Crashlytics.log(Log.DEBUG, TAG, "rotateRight: estado incorrecto");
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
        cleanPreviews();
        ImageView imagen = findViewById(R.id.imagen);
        ImageUtils.releaseImage(imagen);
        imagen.setImageBitmap(currentBitmap);
    }

    /**
     * Captures a layout through its drawing cache into currentBitmap and crops it to the frame's
     * aspect ratio, centred. Returns false without changing the state when the cache is null or
     * anything throws.
     */
    private boolean preparePictureBitmap(int id)
    {
        Crashlytics.log(Log.DEBUG, TAG, "preparePictureBitmap");
        try
        {
            RelativeLayout galleryLayout = findViewById(id);
            galleryLayout.setDrawingCacheEnabled(true);
            currentBitmap = galleryLayout.getDrawingCache();
            if (currentBitmap != null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                String nombreFoto = getResources().getString(R.string.prefijo_foto) + getFrameIndex();
                int idFrame = getResources().getIdentifier(nombreFoto, "drawable", getPackageName());
                BitmapFactory.decodeResource(getResources(), idFrame, options);
                int frameWidth, frameHeight;
                // As the code stands, frameWidth holds the drawable's height and frameHeight its
                // width whenever orientation is not 1. The ratios below use the values in that
                // order.
                if (orientation == 1)
                {
                    frameHeight = options.outHeight;
                    frameWidth = options.outWidth;
                }
                else
                {
                    frameHeight = options.outWidth;
                    frameWidth = options.outHeight;
                }
                // Crop the captured layout to the aspect ratio of the frame, centered
                float heightRatio = (float) currentBitmap.getHeight() / frameWidth;
                float widthRatio = (float) currentBitmap.getWidth() / frameHeight;
                int cropWidth, cropHeight;
                // Example in orientation 0 with an 800x1200 drawable (frameHeight 800, frameWidth
                // 1200) and a 1080x1920 capture: heightRatio = 1920/1200 = 1.6 exceeds widthRatio
                // = 1080/800 = 1.35. The crop is therefore 1080 by 1.35*1200 = 1620, starting
                // (1920-1620)/2 = 150 pixels down.
                if (heightRatio > widthRatio)
                {
                    cropWidth = currentBitmap.getWidth();
                    cropHeight = (int) (widthRatio * frameWidth);
                }
                else
                {
                    cropHeight = currentBitmap.getHeight();
                    cropWidth = (int) (heightRatio * frameHeight);
                }
                Matrix matrix = new Matrix();
                currentBitmap = Bitmap.createBitmap(currentBitmap, (currentBitmap.getWidth() - cropWidth) / 2, (currentBitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight, matrix, true);
                galleryLayout.setDrawingCacheEnabled(false);
                return true;
            }
            else
            {
                Crashlytics.log(Log.DEBUG, TAG, "preparePictureBitmap: bitmap is null");
                galleryLayout.setDrawingCacheEnabled(false);
                return false;
            }
        }
        catch (Throwable t)
        {
            Crashlytics.log(Log.DEBUG, TAG, "preparePictureBitmap: exception: " + t.getMessage());
            Crashlytics.logException(t);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void save(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "save");
        if (!stateMachine.isInState(State.Rotate))
        {
            Crashlytics.log(Log.DEBUG, TAG, "save: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        try
        {
            // Writing needs the storage permission. Request code 2 comes back to this method once
            // it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                if (savePicture())
                {
                    stateMachine.fire(Event.RotateReady);
                }
                else
                {
                    enableNavigation();
                }
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                enableNavigation();
            }
        }
        catch (IllegalStateException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "save: exception: " + e.getMessage());
            Crashlytics.logException(e);
            enableNavigation();
        }
    }

    private boolean savePicture()
    {
        Crashlytics.log(Log.DEBUG, TAG, "savePicture");
        try
        {
            // Nulled first so that, if creating the new file fails, the catch block does not
            // delete the previously saved picture.
            pictureFile = null;
            pictureFile = FileUtils.createImageFile(getResources().getString(R.string.tRoute), null);
            try (FileOutputStream fileOutputStream = new FileOutputStream(pictureFile))
            {
                // JPEG at quality 90. The broadcast that follows asks the media scanner to index
                // the file so other apps can see it.
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
            }
            Uri contentUri = Uri.fromFile(pictureFile);
            Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            this.sendBroadcast(mediaIntent);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            // Stored so enableFrame shows the gallery shortcut from now on.
            editor.putBoolean("bImageSaved", true);
            editor.apply();
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.tGuardar), Toast.LENGTH_SHORT).show();
            Analytics.getInstance().logEvent(new CustomEvent("Save photo").putCustomAttribute("Frame", "Frame " + getFrameIndex()).putCustomAttribute("Result", "OK"));
            return true;
        }
        catch (Throwable e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "savePicture: exception: " + e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
            Analytics.getInstance().logEvent(new CustomEvent("Save photo").putCustomAttribute("Result", "Failed"));
            try
            {
                // Removes a partly written file so a failed save leaves nothing behind.
                if (pictureFile != null)
                {
                    pictureFile.delete();
                }
            }
            catch (Throwable t2)
            {
                Crashlytics.log(Log.DEBUG, TAG, "savePicture: exception: " + t2.getMessage());
                Crashlytics.logException(t2);
            }
            return false;
        }
    }

    public void imageEffect(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "imageEffect");
        if (!stateMachine.isInState(State.Share))
        {
            Crashlytics.log(Log.DEBUG, TAG, "imageEffect: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        Intent intent = new Intent(this, ImageEffectActivity.class);
        // Started without a result code, so navigation comes back only through onResume when this
        // activity returns to the front.
        intent.putExtra("image", pictureFile.getPath());
        startActivity(intent);
    }

    @Override
    public void wallpaper(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "wallpaper");
        if (!stateMachine.isInState(State.Share))
        {
            Crashlytics.log(Log.DEBUG, TAG, "wallpaper: estado incorrecto");
            return;
        }
        ImageUtils.setWallpaper(this, pictureFile.getPath());
    }

    @Override
    public void send(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "send");
        if (!stateMachine.isInState(State.Share))
        {
            Crashlytics.log(Log.DEBUG, TAG, "send: estado incorrecto");
            return;
        }
        ShareUtils.sharePicture(this, pictureFile.getPath());
    }

    public void publishFacebook(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "publishFacebook");
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        ShareUtils.publishFacebook(this);
        enableNavigation();
    }

    public void start(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "start(View)");
        if (!navigationEnabled)
        {
            return;
        }
        disableNavigation();
        // When the interstitial is shown, Reset waits for InterstitialAdListener.onAdClosed.
        // Otherwise it fires here, and from Frame the IllegalStateException it raises re-enables
        // navigation.
        if (!showInterstitial())
        {   // El anuncio no está listo
            try
            {
                stateMachine.fire(Event.Reset);
            }
            catch (IllegalStateException e)
            {
                Crashlytics.log(Log.DEBUG, TAG, "start(View): exception: " + e.getMessage());
                Crashlytics.logException(e);
                enableNavigation();
            }
        }
    }

    public void hidePinch(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "hidePinch");
        ImageView pinchZoom = findViewById(R.id.iPinch);
        pinchZoom.setVisibility(View.INVISIBLE);
    }

    //endregion

    //region Pause / Resume

    @Override
    protected void onPause()
    {
        Crashlytics.log(Log.DEBUG, TAG, "onPause");
        moduleManager.onPause();
        super.onPause();
        // Only a live built-in preview (mode 2) holds the camera across a pause; other modes
        // released it when they were chosen.
        if (stateMachine.isInState(State.Photo))
        {
            if (cameraMode == 2)
            {
                releaseCamera();
            }
        }
    }

    @Override
    protected void onResume()
    {
        Crashlytics.log(Log.DEBUG, TAG, "onResume");
        moduleManager.onResume();
        super.onResume();
        if (stateMachine.isInState(State.Photo))
        {
            if (cameraMode == 2)
            {
                // Reopens the preview released in onPause.
                releaseCamera();
                initCamera();
            }
        }
        // Runs on every resume, which also re-enables the buttons after activities started without
        // a result code.
        enableNavigation();
    }

    //endregion

    //region Navigation methods
    private void enableNavigation()
    {
        // Only the five picture-source and camera buttons are actually disabled; the other buttons
        // are blocked solely by the flag.
        Crashlytics.log(Log.DEBUG, TAG, "habilitaNavegacion");
        findViewById(R.id.bPhoto).setEnabled(true);
        findViewById(R.id.bSelectGallery).setEnabled(true);
        findViewById(R.id.bSelectExternalCamera).setEnabled(true);
        findViewById(R.id.bSelectCamera).setEnabled(true);
        findViewById(R.id.bRotateCamera).setEnabled(true);
        navigationEnabled = true;
    }

    private void disableNavigation()
    {
        Crashlytics.log(Log.DEBUG, TAG, "deshabilitaNavegacion");
        navigationEnabled = false;
        findViewById(R.id.bPhoto).setEnabled(false);
        findViewById(R.id.bSelectGallery).setEnabled(false);
        findViewById(R.id.bSelectExternalCamera).setEnabled(false);
        findViewById(R.id.bSelectCamera).setEnabled(false);
        findViewById(R.id.bRotateCamera).setEnabled(false);
    }

    //endregion

    //region Release camera and clean previews
    private void releaseCamera()
    {
        Crashlytics.log(Log.DEBUG, TAG, "releaseCamera");
        if (camera != null)
        {
            // Stops the preview and detaches every listener before release. Nulling both fields at
            // the end turns repeated calls into no-ops.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            // initCamera releases a camera that failed before its preview, or before the container,
            // was set up.
            if (cameraPreview != null)
            {
                // Unhooks cameraPreview from its surface holder so later surface events do not
                // reach a released camera.
                cameraPreview.getHolder().removeCallback(cameraPreview);
            }
            camera.release();
            if (cameraContainer != null)
            {
                cameraContainer.removeAllViews();
            }
            cameraPreview = null;
            camera = null;
        }
    }

    //endregion

    //region Shutter callback
    @Override
    public void onShutter()
    {
        Crashlytics.log(Log.DEBUG, TAG, "onShutter");
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Plays a click as the shutter feedback for the built-in camera.
        mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    //endregion

    //region Menu handling
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        Crashlytics.log(Log.DEBUG, TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Back handling
    @Override
    public void onBackPressed()
    {
        Crashlytics.log(Log.DEBUG, TAG, "onBackPressed");
        // Stops the image loader's pending work before the activity is left.
        ImageLoader.getInstance().stop();
        super.onBackPressed();
    }

    //endregion

    //region Clean
    private void cleanPreviews()
    {
        Crashlytics.log(Log.DEBUG, TAG, "cleanPreviews");
        // Each preview is released through ImageUtils before its view is cleared; both finger
        // views are reset as well.
        ImageView preview = findViewById(R.id.imagenGalleries);
        ImageUtils.releaseImage(preview);
        preview.setImageBitmap(null);
        preview = findViewById(R.id.imagenCamera);
        ImageUtils.releaseImage(preview);
        preview.setImageBitmap(null);
        preview = findViewById(R.id.imagenAccesories);
        ImageUtils.releaseImage(preview);
        preview.setImageBitmap(null);
        CollageFingerView fingerView = findViewById(R.id.gallery_preview);
        fingerView.reset();
        fingerView = findViewById(R.id.accessory_preview);
        fingerView.reset();
    }

    @Override
    protected void onDestroy()
    {
        Crashlytics.log(Log.DEBUG, TAG, "onDestroy");
        try
        {
            // Swaps the layout for an empty view so the window no longer holds the inflated
            // hierarchy; any exception is ignored.
            setContentView(new View(this));
        }
        catch (Exception e)
        {
            // Se ignora
        }
        super.onDestroy();
    }

    //endregion

    //region Permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onRequestPermissionsResult");
        switch (requestCode)
        {
            // Each code re-runs the handler that asked for the permission, with a null view. The
            // handler rechecks the state and navigationEnabled, so a grant that arrives after the
            // state has changed does nothing.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    selectCamera(null);
                }
                else
                {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eCamara), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    save(null);
                }
                else
                {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
                }
                break;
            // Only the first result (storage) is checked here, but selectExternalCamera tests both
            // permissions again when it is re-run.
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    selectExternalCamera(null);
                }
                else
                {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorFichero), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    selectGallery(null);
                }
                else
                {
                    Toast.makeText(FrameActivity.this, getResources().getString(R.string.eErrorCargarFichero), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //endregion

    //region State
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onSaveInstanceState");
        outState.putSerializable("photoStatus", stateMachine.getState());
        outState.putSerializable("externalPhotoFile", externalPhotoFile);
        outState.putSerializable("pictureFile", pictureFile);
        outState.putBoolean("imageLoaded", imageLoaded);
        // Photo captures gallery_layout_2 and Accessories captures gallery_layout. Rotate keeps
        // currentBitmap as it is, and every other state stores no image.
        boolean saveImage = true;
        if (stateMachine.isInState(State.Photo))
        {
            Crashlytics.log(Log.DEBUG, TAG, "onSaveInstanceState: State.Photo");
            if (!preparePictureBitmap(R.id.gallery_layout_2))
            {
                saveImage = false;
            }
        }
        else if (stateMachine.isInState(State.Accessories))
        {
            Crashlytics.log(Log.DEBUG, TAG, "onSaveInstanceState: State.Accessories");
            if (!preparePictureBitmap(R.id.gallery_layout))
            {
                saveImage = false;
            }
        }
        else if (stateMachine.isInState(State.Rotate))
        {
            Crashlytics.log(Log.DEBUG, TAG, "onSaveInstanceState: State.Rotate");
        }
        else
        {
            saveImage = false;
        }
        try
        {
            if (saveImage && currentBitmap != null)
            {
                // In orientation 1 the bitmap is rotated by +rotation before writing; start()
                // applies -rotation when it shows the restored Photo picture.
                if (orientation == 1)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                }
                Crashlytics.log(Log.DEBUG, TAG, "onSaveInstanceState: saving tmpfile");
                File file = new File(getCacheDir(), "tmpfile");
                try (FileOutputStream fileOutputStream = new FileOutputStream(file))
                {
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.flush();
                }
                // Overwrites the flag written above, so true is stored only after tmpfile has
                // actually been written.
                outState.putBoolean("imageLoaded", true);
            }
        }
        catch (IOException e)
        {
            Crashlytics.log(Log.DEBUG, TAG, "onSaveInstanceState: exception: " + e.getMessage());
            Crashlytics.logException(e);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    //endregion

    @Override
    public void onModuleInstallError()
    {
        Crashlytics.log(Log.DEBUG, TAG, "installModuleFinishedError");
        // Re-enables the buttons disabled by textEditor or accessories when their module cannot be
        // installed.
        enableNavigation();
    }

    @Override
    public void onModuleInstalled(int feature)
    {
        Crashlytics.log(Log.DEBUG, TAG, "installModuleFinishedOK");
        // The feature numbers match the installModule calls: 1 opens the stickers screen and 2 the
        // text editor. Class.forName looks the class up only now that the module is installed.
        switch (feature)
        {
            case 1:
                try
                {
                    Intent i = new Intent(this, Class.forName("com.ixranix.dynamic.stickers.AccessoriesActivity"));
                    startActivityForResult(i, INSERT_ACCESSORY);
                }
                catch (ClassNotFoundException e)
                {
                    enableNavigation();
                    Crashlytics.logException(e);
                }
                break;
            case 2:
                try
                {
                    Intent i = new Intent(this, Class.forName("com.ixranix.dynamic.editor.EditorActivity"));
                    startActivityForResult(i, INSERT_TEXT);
                }
                catch (ClassNotFoundException e)
                {
                    enableNavigation();
                    Crashlytics.logException(e);
                }
                break;
        }
    }

    @Override
    protected void onStart()
    {
        Crashlytics.log(Log.DEBUG, TAG, "onStart");
        ProgressBar pbInstall = findViewById(R.id.progressBar);
        // A new manager is built on every start and bound to the progress bar that shows install
        // progress.
        moduleManager = new ModuleManager(this, this, pbInstall);
        AdsHelper.prepare(this);
        super.onStart();
    }

    // region Frame color

    public void frameColor(View view)
    {
        Crashlytics.log(Log.DEBUG, TAG, "frameColor");
        if (!stateMachine.isInState(State.Accessories))
        {
            Crashlytics.log(Log.DEBUG, TAG, "accessories: estado incorrecto");
            return;
        }
        if (!navigationEnabled)
        {
            return;
        }
        // Navigation stays off until setFrameColor or clearFrameColor runs from the callbacks
        // passed below.
        disableNavigation();
        com.b.a.a.b.a(this).a("Choose color").a(com.b.a.c_2.a.FLOWER).a(12).a()
                .a("ok", (dialog, color, colors) -> setFrameColor(dialog, color, colors))
                .a("cancel", (dialog, which) -> clearFrameColor(dialog, which))
                .b().show();
    }

    private void setFrameColor(DialogInterface dialog, int color, Integer[] colors)
    {
        RelativeLayout gallery_layout_2 = findViewById(R.id.gallery_layout_2);
        // The colour fills gallery_layout_2 until enablePhoto or enableFrame replaces it.
        gallery_layout_2.setBackgroundColor(color);
        enableNavigation();
    }

    private void clearFrameColor(DialogInterface dialog, int which)
    {
        RelativeLayout gallery_layout_2 = findViewById(R.id.gallery_layout_2);
        gallery_layout_2.setBackgroundColor(Color.TRANSPARENT);
        enableNavigation();
    }

    //endregion

    // region Align the button bars to the bottom of the screen

    @Override
    protected void onBannerHidden()
    {
        super.onBannerHidden();
        // Pins all five bars to the bottom edge in orientation 0. The rule is only added here,
        // never removed.
        if (OrientationUtils.getOrientation(this) == 0)
        {
            LinearLayout upButton = findViewById(R.id.b0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b1);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b2);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b3);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b4);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
        }
    }

    @Override
    protected void onBannerShown()
    {
        super.onBannerShown();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FrameActivity.this);
        boolean bAppBuyed = prefs.getBoolean("bAppComprada", false);
        // When a banner is shown, the bars are pinned to the bottom only if bAppComprada is true.
        if (bAppBuyed && OrientationUtils.getOrientation(this) == 0)
        {
            LinearLayout upButton = findViewById(R.id.b0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b1);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b2);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b3);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
            upButton = findViewById(R.id.b4);
            lp = (RelativeLayout.LayoutParams) upButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            upButton.setLayoutParams(lp);
        }
    }

    //endregion

    private class InterstitialAdListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            Crashlytics.log(Log.DEBUG, TAG, "onAdLoaded");
            Analytics.getInstance().logEvent(new CustomEvent("InterstitialAdLoaded").putCustomAttribute("Loaded", "Yes"));
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            Crashlytics.log(Log.DEBUG, TAG, "onAdFailedToLoad");
            Analytics.getInstance().logEvent(new CustomEvent("InterstitialAdLoaded").putCustomAttribute("Loaded", "No"));
        }

        @Override
        public void onAdOpened()
        {
            Crashlytics.log(Log.DEBUG, TAG, "onAdOpened");
            Analytics.getInstance().logEvent(new CustomEvent("InterstitialAdOpened"));
        }

        @Override
        public void onAdClosed()
        {
            Crashlytics.log(Log.DEBUG, TAG, "onAdClosed");
            Analytics.getInstance().logEvent(new CustomEvent("InterstitialAdClosed").putCustomAttribute("Mode", "Closed"));
            // Loads the next interstitial, then completes start(View) by firing Reset; a Reset
            // that is not permitted re-enables navigation instead.
            loadInterstitial();
            try
            {
                stateMachine.fire(Event.Reset);
            }
            catch (IllegalStateException e)
            {
                Crashlytics.log(Log.DEBUG, TAG, "onAdClosed: exception: " + e.getMessage());
                Crashlytics.logException(e);
                enableNavigation();
            }
        }

        @Override
        public void onAdLeftApplication()
        {
            Crashlytics.log(Log.DEBUG, TAG, "onAdLeftApplication");
            Analytics.getInstance().logEvent(new CustomEvent("InterstitialAdAdClosed").putCustomAttribute("Mode", "Left"));
        }
    }
}
