/*
 * Converts between dp and pixels using the system display density, rounding to the nearest whole
 * number.
 */
package cn.com.prirarix.reyeehome.utils;

import android.content.res.Resources;

/**
 * dp and px by the display density.
 */
public class PixUtils {

    public static int dp2px(int dp) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
