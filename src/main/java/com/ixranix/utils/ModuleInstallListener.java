/*
 * The two outcomes ModuleManager reports from its state listener, called after it has hidden the
 * progress bar.
 */
package com.ixranix.utils;

/**
 * Told by ModuleManager how the install of a dynamic module ended.
 */
public interface ModuleInstallListener
{
    /**
     * @param feature the number given to installModule
     */
    void onModuleInstalled(int feature);

    void onModuleInstallError();
}
