/*
 * Finds the running Application by reflection when no Context is at hand.
 */
package cn.com.prirarix.reyeehome.utils;

import android.app.Application;

public class AppGlobals {

    /**
     * The running Application, from the process's ActivityThread.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null whenever the reflective lookup or call fails, so callers must check the
            // result.
            return null;
        }
    }
}
