/*
 * Stand-in for the JPush React Native module (a push service, not served by any registry here):
 * registering the activity lifecycle does nothing, as no push service runs here.
 */
package cn.jiguang.plugins.push;

import android.app.Application;

public class JPushModule {
    public static void registerActivityLifecycle(Application application) {
    }
}
