/*
 * Robolectric tests of the accessories step, reached from the photo step with the sixth button of
 * bar b1. They drive it through bar b2: a sticker module installed on demand, a text typed in the
 * editor screen, a frame colour picker, and OK, which captures the composition and moves to bar
 * b3. The last test drives ModuleManager on its own, checking the progress bar during an install
 * and that failures reach the listener only between onResume and onPause.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixranix.dynamic.editor.EditorActivity;
import com.ixranix.dynamic.stickers.AccessoriesActivity;
import com.ixranix.frames.love3.R;
import com.ixranix.utils.ModuleInstallListener;
import com.ixranix.utils.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoriesStepTest
{
    /**
     * Button 5 of b1 is the photo step's OK, which PhotoStepTest shows leads to bar b2
     */
    static FrameActivity toAccessoriesStep()
    {
        FrameActivity activity = Steps.toPhotoStep(Steps.launch());
        Steps.tap(activity, R.id.b1, 5);
        return activity;
    }

    /**
     * Clicks a bar's child by its position among the bar's children, without going through
     * Steps.tap
     */
    private static void pressInBar(Activity activity, int barId, int index)
    {
        ((ViewGroup) activity.findViewById(barId)).getChildAt(index).performClick();
    }

    @Test
    public void aStickerIsInstalledOncePickedAndShownInThePreview() throws Exception
    {
        FrameActivity activity = toAccessoriesStep();
        View progress = activity.findViewById(R.id.progressBar);
        // The first press finds the sticker module missing, so the progress bar must show while it
        // installs and be gone once work has settled
        pressInBar(activity, R.id.b2, 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Steps.settle();
        assertEquals(View.GONE, progress.getVisibility());
        // Once installed, the stickers screen is started and Steps.open gives the screen the step
        // started
        Activity stickers = Steps.open(activity);
        assertTrue(stickers instanceof AccessoriesActivity);
        // Picking the first sticker and replying sends it back to the frame screen
        Steps.content(stickers).getChildAt(0).performClick();
        Steps.reply(activity, stickers);
        View preview = activity.findViewById(R.id.accessory_preview);
        // The picked sticker's colour has to appear at the centre of the preview
        assertEquals(0xFFFDD835, Steps.pixel(preview, preview.getWidth() / 2, preview.getHeight() / 2));
        // Installed now, the stickers open at once
        pressInBar(activity, R.id.b2, 1);
        // The second press starts the stickers screen for a result straight away, with no install
        // in between
        assertEquals(AccessoriesActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aTypedTextComesBackRenderedAndShowsInThePreview() throws Exception
    {
        FrameActivity activity = toAccessoriesStep();
        Steps.tap(activity, R.id.b2, 0);
        Activity editor = Steps.open(activity);
        assertTrue(editor instanceof EditorActivity);
        ((EditText) Steps.content(editor).getChildAt(0)).setText("Love");
        // Child 0 of the editor holds the text and child 1 confirms it
        Steps.content(editor).getChildAt(1).performClick();
        // The result crosses a parcel, as it does between two screens
        Parcel parcel = Parcel.obtain();
        shadowOf(editor).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rebuilding the intent through Intent.CREATOR makes anything in the result that cannot be
        // parcelled fail here
        Steps.answer(activity, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        View preview = activity.findViewById(R.id.accessory_preview);
        boolean white = false;
        // Scans every second pixel of the middle row and stops at the first white one; white
        // anywhere on that row counts as the rendered text
        for (int x = 0; x < preview.getWidth() && !white; x += 2)
        {
            white = Steps.pixel(preview, x, preview.getHeight() / 2) == Color.WHITE;
        }
        assertTrue(white);
    }

    @Test
    public void thePickedFrameColourIsSetAndCancelClearsIt()
    {
        FrameActivity activity = toAccessoriesStep();
        RelativeLayout layout = activity.findViewById(R.id.gallery_layout_2);
        Steps.tap(activity, R.id.b2, 2);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup swatches = (ViewGroup) shadowOf(picker).getView();
        // The picker offers 12 swatches, and the fifth, at index 4, must give green
        assertEquals(12, swatches.getChildCount());
        swatches.getChildAt(4).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        assertEquals(Color.GREEN, ((ColorDrawable) layout.getBackground()).getColor());
        Steps.tap(activity, R.id.b2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Steps.settle();
        // Cancel sets the background to transparent rather than back to the previous colour
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void okCapturesTheCompositionAtTheFrameRatioAndAFailedCaptureStays()
    {
        FrameActivity activity = toAccessoriesStep();
        // Button 3 of b2 is OK, which brings up bar b3
        Steps.tap(activity, R.id.b2, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b3).getVisibility());
        // Turned a quarter, the captured picture shows in the frame's place
        Steps.tap(activity, R.id.b3, 1);
        Bitmap picture = Steps.shown(activity, R.id.imagen);
        // A 400x300 ratio, 1.33 within 0.01, shows the capture keeps the ratio of the frame area
        assertEquals(400f / 300f, (float) picture.getWidth() / picture.getHeight(), 0.01f);

        activity = toAccessoriesStep();
        // A zero-sized composition makes the capture fail
        activity.findViewById(R.id.gallery_layout).setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        Steps.settle();
        Steps.tap(activity, R.id.b2, 3);
        // A failed capture shows eErrorFichero and leaves bar b2 up, so the user stays on this
        // step
        assertEquals(activity.getString(R.string.eErrorFichero), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b2).getVisibility());
    }

    @Test
    public void theModuleManagerReportsAFailedInstallOnlyWhileRegistered()
    {
        final List<String> heard = new ArrayList<String>();
        ModuleInstallListener listener = new ModuleInstallListener()
        {
            @Override
            public void onModuleInstalled(int feature)
            {
                heard.add("installed " + feature);
            }

            @Override
            public void onModuleInstallError()
            {
                heard.add("error");
            }
        };
        FrameActivity activity = Steps.launch();
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // The manager is built straight on a freshly launched activity with its progress bar,
        // apart from any step
        ModuleManager manager = new ModuleManager(activity, listener, progress);
        manager.onResume();
        // No module has this name, so once settled the install fails and the listener records
        // "error"
        manager.installModule("dyn_missing", 7);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Steps.settle();
        assertEquals(View.GONE, progress.getVisibility());
        // After onPause nothing is reported, so this second install adds neither "installed 2" nor
        // another error
        manager.onPause();
        manager.installModule("dyn_editor", 2);
        Steps.settle();
        // Exactly one entry shows only the install made while registered was heard
        assertEquals(List.of("error"), heard);
    }
}
