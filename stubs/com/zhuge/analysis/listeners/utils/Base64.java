/*
 * Stand-in for the Zhuge analytics SDK's Base64 (the SDK is not served by any registry here):
 * hands on to android.util.Base64.
 */
package com.zhuge.analysis.listeners.utils;

public class Base64 {
    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }
}
