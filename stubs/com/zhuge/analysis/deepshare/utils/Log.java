/*
 * Stand-in for the Zhuge analytics SDK's DeepShare Log (the SDK is not served by any registry
 * here): hands on to android.util.Log.
 */
package com.zhuge.analysis.deepshare.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
