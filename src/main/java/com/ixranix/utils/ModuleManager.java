/*
 * installModule remembers the feature number, shows the progress bar and starts the install.
 * onStateUpdate hides the bar and calls one of the two listener methods. There is only one feature
 * field, so starting a second install before the first one reports replaces the number that both
 * results carry.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.play.core.splitinstall.SplitInstallManager;

import java.util.Set;

/**
 * Installs the app's dynamic modules on demand. The progress bar shows while an install runs, and
 * the listener hears how it ended, with the feature number the install was asked for. The
 * activity registers and unregisters the manager in onResume and onPause.
 */
public class ModuleManager
{
    private static final String TAG = "ModuleManager";

    private final SplitInstallManager splitInstallManager;
    private final ModuleInstallListener listener;
    private final ProgressBar progressBar;
    /**
     * The method reference is kept in a field so that register and unregister receive the same
     * object. A new this::onStateUpdate could be a different instance.
     */
    private final SplitInstallManager.Listener stateListener = this::onStateUpdate;
    private int feature;

    public ModuleManager(Activity activity, ModuleInstallListener listener, ProgressBar progressBar)
    {
        this.splitInstallManager = new SplitInstallManager(activity);
        this.listener = listener;
        this.progressBar = progressBar;
    }

    /**
     * Every update hides the bar, whether or not the install succeeded. The module name is only
     * logged and never compared with the one requested.
     */
    private void onStateUpdate(String module, boolean installed)
    {
        Crashlytics.log(Log.DEBUG, TAG, "onStateUpdate: " + module + " installed: " + installed);
        progressBar.setVisibility(View.GONE);
        if (installed)
        {
            listener.onModuleInstalled(feature);
        }
        else
        {
            listener.onModuleInstallError();
        }
    }

    public Set<String> getInstalledModules()
    {
        return splitInstallManager.getInstalledModules();
    }

    public void installModule(String name, int feature)
    {
        Crashlytics.log(Log.DEBUG, TAG, "installModule: " + name);
        this.feature = feature;
        progressBar.setVisibility(View.VISIBLE);
        splitInstallManager.startInstall(name);
    }

    public void onPause()
    {
        // Must be paired with onResume, so the same stateListener is added and removed once for
        // each time the activity comes to the front.
        splitInstallManager.unregisterListener(stateListener);
    }

    public void onResume()
    {
        splitInstallManager.registerListener(stateListener);
    }
}
