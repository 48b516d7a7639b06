/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * told when a DeepShare request fails.
 */
package com.zhuge.analysis.listeners;

public interface DSFailListener {
    void onFailed(String reason);
}
