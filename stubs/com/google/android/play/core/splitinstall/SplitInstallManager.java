package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play's module delivery, which is not rebuilt. This build holds the dynamic modules,
 * so an install only marks the module installed (in the app's preferences) and reports it to the
 * registered listeners on the main thread; a module that is not built in fails.
 */
public class SplitInstallManager
{
    public interface Listener
    {
        void onStateUpdate(String module, boolean installed);
    }

    private static final List<String> BUILT_IN = Arrays.asList("dyn_stickers", "dyn_editor");
    private static final String INSTALLED = "installed";

    private final SharedPreferences prefs;
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplitInstallManager(Context context)
    {
        prefs = context.getSharedPreferences("split_install", Context.MODE_PRIVATE);
    }

    /**
     * Read from this stub's preferences, not from the splits Play has installed.
     */
    public Set<String> getInstalledModules()
    {
        return new HashSet<String>(prefs.getStringSet(INSTALLED, new HashSet<String>()));
    }

    public void registerListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void unregisterListener(Listener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Takes a module name and returns nothing, where Play takes a SplitInstallRequest and returns
     * a Task; listeners hear only the final result, with no download states.
     */
    public void startInstall(final String module)
    {
        handler.post(() ->
        {
            boolean installed = BUILT_IN.contains(module);
            if (installed)
            {
                Set<String> modules = getInstalledModules();
                modules.add(module);
                prefs.edit().putStringSet(INSTALLED, modules).apply();
            }
            for (Listener listener : new ArrayList<Listener>(listeners))
            {
                listener.onStateUpdate(module, installed);
            }
        });
    }
}
