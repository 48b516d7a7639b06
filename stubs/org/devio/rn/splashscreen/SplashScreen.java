/*
 * Stand-in for react-native-splash-screen (its npm package needs AppCompat's resources, which
 * aapt here can't merge): show puts the app's res/layout/launch_screen.xml in a dialog over the
 * activity, full screen when asked.
 */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(Activity activity, boolean fullScreen) {
        mSplashDialog = new Dialog(activity, fullScreen
                ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_NoActionBar);
        mSplashDialog.setContentView(activity.getResources().getIdentifier(
                "launch_screen", "layout", activity.getPackageName()));
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }
}
