/*
 * Stand-in for the JPush React Native module (a push service, not served by any registry here):
 * registerActivityLifecycle tracks, as the real one does, whether the app is in the foreground.
 */
package cn.jiguang.plugins.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class JPushModule {
    private static boolean foreground;

    public static void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                foreground = true;
            }

            public void onActivityPaused(Activity activity) {
                foreground = false;
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isAppForeground() {
        return foreground;
    }
}
