/*
 * Stand-in for the MiPush SDK (a push service, not served by any registry here): this device was
 * never registered for push, so it has no registration id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static String getRegId(Context context) {
        return null;
    }
}
