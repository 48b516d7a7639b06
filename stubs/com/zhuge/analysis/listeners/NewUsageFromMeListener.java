/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * told the usage counts this device brought about, or the failure.
 */
package com.zhuge.analysis.listeners;

public interface NewUsageFromMeListener extends DSFailListener {
    void onNewUsageFromMe(int newInstall, int newOpen);
}
