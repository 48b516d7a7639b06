/*
 * Stand-in for the WeChat React Native module (a sign-in and sharing service, not served by any
 * registry here): it takes the callback intent the WeChat app sends and reports it, where the
 * real module passes it to WeChat's SDK.
 */
package com.theweflex.react;

import android.content.Intent;
import android.util.Log;

public class WeChatModule {
    public static void handleIntent(Intent intent) {
        Log.i("WeChatModule", "WeChat callback: " + intent);
    }
}
