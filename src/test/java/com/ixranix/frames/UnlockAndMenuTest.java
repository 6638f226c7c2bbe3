/*
 * Tests the rewarded-ad dialog that unlocks a frame, the rule that an updated app locks no frames,
 * the banner and the interstitial, the tutorial, and the About screen from both the options menu
 * and the drawer. MobileAds.setTestFill decides whether ads are filled, and tests that need ads
 * switch it on before launching. Private helpers open the unlock dialog from button 2 of bar b0
 * and check its texts, press a dialog button and settle, and name the next screen started.
 */
package com.ixranix.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.ixranix.frames.love3.R;
import com.ixranix.utils.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlockAndMenuTest
{
    @After
    public void noAdNetwork()
    {
        // Fill is held in static state, so it is switched off after every test to keep it from
        // reaching the next one.
        MobileAds.setTestFill(false);
    }

    private static AlertDialog openUnlockDialog(FrameActivity activity)
    {
        Steps.tap(activity, R.id.b0, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's text sits in a custom view, found by R.id.text_content.
        assertEquals(activity.getString(R.string.tRewardedAdTitle), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.tRewardedAdText), ((TextView) shadowOf(dialog).getView().findViewById(R.id.text_content)).getText().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button)
    {
        // getButton gives the button only once the dialog is showing, which the tap in
        // openUnlockDialog has done.
        dialog.getButton(button).performClick();
        Steps.settle();
    }

    private static String nextScreen(FrameActivity activity)
    {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes what it returns, so each call reports the next screen
        // started, or null when none is left.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void withNoAdReadyTheFrameStaysLocked()
    {
        FrameActivity activity = Steps.launch();
        press(openUnlockDialog(activity), DialogInterface.BUTTON_NEGATIVE);
        assertNull(ShadowToast.getLatestToast());
        AlertDialog dialog = openUnlockDialog(activity);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // With no ad loaded, accepting shows the eRewardedAd toast and closes the dialog.
        assertEquals(activity.getString(R.string.eRewardedAd), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The read uses a false default, so only a stored true would fail this check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("unlockImagen0", false));
    }

    @Test
    public void aRewardedAdUnlocksTheFrameForGood()
    {
        // Fill is switched on before launch, so any ad requested while the activity starts gets
        // filled.
        MobileAds.setTestFill(true);
        FrameActivity activity = Steps.launch();
        press(openUnlockDialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("unlockImagen0", false));
        Steps.tap(activity, R.id.b0, 3);
        Steps.tap(activity, R.id.b0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bOK1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bUnlock).getVisibility());
    }

    @Test
    public void anUpdatedAppLocksNoFramesAndTheDecisionIsKept()
    {
        // This is the package info that the shadow package manager hands to the app, so edits here
        // change what the activity reads.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // An update time 1000 ms after the install time marks the app as updated rather than
        // freshly installed.
        info.lastUpdateTime = info.firstInstallTime + 1000;
        FrameActivity activity = Steps.launch();
        // The default is true, so passing means a stored false was written at launch.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("lockedImages", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bOK1).getVisibility());
        // The times go back to those of a fresh install, yet the next launch still shows bOK1,
        // because the stored decision wins over the times.
        info.lastUpdateTime = info.firstInstallTime;
        assertEquals(View.VISIBLE, Steps.launch().findViewById(R.id.bOK1).getVisibility());
    }

    @Test
    public void theBannerAndTheInterstitialFollowTheAdNetwork()
    {
        FrameActivity activity = Steps.launch();
        // With no fill, the banner is gone and bar b0 is aligned to the parent's bottom.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) activity.findViewById(R.id.b0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, bar.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        MobileAds.setTestFill(true);
        Steps.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = ShareStepTest.toShareStep();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The interstitial is shown, and closing it starts over
        Steps.tap(activity, R.id.b4, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b0).getVisibility());
    }

    @Test
    public void theTutorialShowsUntilClosedForGoodAndFromTheHelpItem()
    {
        FrameActivity activity = Steps.launch();
        // The first launch starts the tutorial on its own.
        assertEquals(TutorialActivity.class.getName(), nextScreen(activity));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The tutorial's second content child closes it for good.
        Steps.content(tutorial).getChildAt(1).performClick();
        assertTrue(tutorial.isFinishing());
        activity = Steps.launch();
        // Nothing started on this launch, which shows that closing for good was stored.
        assertNull(nextScreen(activity));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals(TutorialActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aboutOpensFromTheMenuAndFromTheDrawer()
    {
        FrameActivity activity = Steps.launch();
        // This drops the tutorial intent queued at launch, so nextScreen sees only what the menu
        // starts.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), nextScreen(activity));
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            // The toolbar's navigation button is an ImageButton child, found here by its type.
            if (toolbar.getChildAt(i) instanceof ImageButton)
            {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer).getVisibility());
        activity.findViewById(R.id.drawer_about).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.drawer).getVisibility());
        assertEquals(AboutActivity.class.getName(), nextScreen(activity));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The version line is the version string formatted with "1.0", the version name this test
        // build is expected to report.
        assertEquals(about.getString(R.string.app_name) + "\n" + about.getString(R.string.version, "1.0"), text);
    }
}
