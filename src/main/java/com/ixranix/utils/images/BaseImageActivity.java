/*
 * Wires the frame screen around one frame index. onCreate builds the toolbar, Drawer and
 * MenuHelper, restores the index and creates the two full-screen ads. onPostCreate then loads the
 * banner and both ads and calls start(). forward and back move the index over the drawables found
 * by name and redraw imagen. refreshDisplay has to run before updateFrameArea or updatePhotoArea,
 * because both subtract bar heights from the size it reads.
 */
package com.ixranix.utils.images;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RewardedAd;
import com.ixranix.frames.love3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the frame screen. It sets the activity_main layout with its toolbar as action bar, the
 * side drawer and the menu; it steps through the frames, the drawables named prefijo_foto plus an
 * index, and shows the current one in imagen; it measures the room the frame has; and it drives
 * the banner, the interstitial and the rewarded ad. start() runs once per creation, after onStart.
 */
public abstract class BaseImageActivity extends Activity
{
    private static final String TAG = "BaseImageActivity";

    /**
     * The room for the frame, as the last updateFrameArea or updatePhotoArea measured it
     */
    protected Point screenSize = new Point();
    /**
     * Filled only by refreshDisplay, so it stays 0 by 0 until that runs and the two area methods
     * depend on it having run first
     */
    private final Point displaySize = new Point();
    /**
     * Index of the frame shown, kept between 0 and the frame count minus one by forward and back,
     * and saved across recreation
     */
    private int frameIndex = 0;
    private Drawer drawer;
    private MenuHelper menuHelper;
    private InterstitialAd interstitial;
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Crashlytics.log(Log.DEBUG, TAG, "onCreate");
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        drawer = new Drawer(this, toolbar);
        menuHelper = new MenuHelper(this);
        if (savedInstanceState != null)
        {
            // Brings back the index stored by onSaveInstanceState, so recreating the activity, as
            // on rotation, keeps the same frame
            frameIndex = savedInstanceState.getInt("frameIndex");
        }
        // The loader is a process-wide singleton, so only the first activity to get here
        // configures it and later ones reuse it
        if (!ImageLoader.getInstance().isInited())
        {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        interstitial = new InterstitialAd(this);
        rewardedAd = new RewardedAd(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        final AdView banner = findViewById(R.id.adView);
        // The banner's visibility follows its load result through two overridable hooks: shown
        // when an ad loads, gone when loading fails
        banner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                onBannerShown();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                onBannerHidden();
            }
        });
        banner.loadAd();
        loadInterstitial();
        rewardedAd.loadAd();
        // Called last, after the ads have started loading and the index is restored, so a
        // subclass's start sees the views and the right frame
        start();
    }

    /**
     * Runs once per creation, after onStart: shows the current frame
     */
    protected void start()
    {
        showFrame();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The key must match the one read in onCreate, or the frame restarts at 0
        outState.putInt("frameIndex", frameIndex);
        super.onSaveInstanceState(outState);
    }

    //region Frames

    public int getFrameIndex()
    {
        return frameIndex;
    }

    private int getFrameId(int index)
    {
        // Resolves the drawable by name at run time; getIdentifier returns 0 when no drawable has
        // that name, and getFrameCount relies on that as its end marker
        return getResources().getIdentifier(getString(R.string.prefijo_foto) + index, "drawable", getPackageName());
    }

    private int getFrameCount()
    {
        // Counts up from 0 until a name is missing, so with frames 0 to 3 present it returns 4. A
        // gap in the numbering ends the count early. It is recounted on every step, at one lookup
        // per frame plus one.
        int count = 0;
        while (getFrameId(count) != 0)
        {
            count++;
        }
        return count;
    }

    private void showFrame()
    {
        ImageView imagen = findViewById(R.id.imagen);
        imagen.setImageResource(getFrameId(frameIndex));
    }

    public void forward(View view)
    {
        // Wraps from the last frame to the first, so with 4 frames index 3 becomes 0. With no
        // frames the count is 0 and the modulo throws ArithmeticException.
        frameIndex = (frameIndex + 1) % getFrameCount();
        showFrame();
    }

    public void back(View view)
    {
        // The count is added before subtracting 1 because Java's % keeps the sign of the dividend:
        // from 0 with 4 frames, (0 + 4 - 1) % 4 = 3, where (0 - 1) % 4 would give -1
        frameIndex = (frameIndex + getFrameCount() - 1) % getFrameCount();
        showFrame();
    }

    //endregion

    //region Room for the frame

    /**
     * Reads the display's size again and shows the frame again
     */
    protected void refreshDisplay()
    {
        // getSize writes into the existing field instead of replacing it
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        showFrame();
    }

    /**
     * The room for the frame with the toolbar and a button bar shown
     */
    protected void updateFrameArea()
    {
        // Width stays the display's, and height loses the toolbar and the b0 bar, so a 1080x1920
        // display with a 168 toolbar and a 200 bar leaves 1080x1552. Layout param heights are real
        // pixels only when the layout gives fixed sizes.
        screenSize = new Point(displaySize.x, displaySize.y - findViewById(R.id.toolbar).getLayoutParams().height - findViewById(R.id.b0).getLayoutParams().height);
    }

    /**
     * The room for the frame with the toolbar hidden
     */
    protected void updatePhotoArea()
    {
        // Only the b1 bar is subtracted, because the toolbar is gone in this step; a 1920 high
        // display with a 200 bar leaves 1720
        screenSize = new Point(displaySize.x, displaySize.y - findViewById(R.id.b1).getLayoutParams().height);
    }

    //endregion

    public abstract void wallpaper(View view);

    public abstract void send(View view);

    public Drawer getDrawer()
    {
        return drawer;
    }

    public MenuHelper getMenuHelper()
    {
        return menuHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // MenuHelper gets the first chance, and only items it returns false for reach the
        // framework
        return menuHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    //region Ads

    protected void setInterstitialListener(AdListener listener)
    {
        interstitial.setAdListener(listener);
    }

    protected void loadInterstitial()
    {
        interstitial.loadAd();
    }

    /**
     * @return true when an interstitial was ready and shown
     */
    protected boolean showInterstitial()
    {
        // Does not start a new load, so a caller has to call loadInterstitial again to have one
        // ready later
        if (!interstitial.isLoaded())
        {
            return false;
        }
        interstitial.show();
        return true;
    }

    /**
     * Shows a rewarded ad, whose reward unlocks the current frame for good. With none ready, one is
     * loaded for the next time.
     *
     * @return true when an ad was shown
     */
    protected boolean showRewardedAd()
    {
        if (!rewardedAd.isLoaded())
        {
            // This call still reports false, and the load it starts only serves a later call
            rewardedAd.loadAd();
            return false;
        }
        // Captured before showing because the reward callback can run after the user has stepped
        // to another frame; the unlock goes to the frame shown when the ad began
        final int unlocked = frameIndex;
        // The key is "unlockImagen" plus the index, the same flag FrameStepTest sets by hand to
        // unlock frame 0
        rewardedAd.show(() -> PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("unlockImagen" + unlocked, true).apply());
        // Starts the next load right after showing, so a later call may find an ad ready
        rewardedAd.loadAd();
        return true;
    }

    protected void onBannerShown()
    {
        findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }

    protected void onBannerHidden()
    {
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    //endregion
}
