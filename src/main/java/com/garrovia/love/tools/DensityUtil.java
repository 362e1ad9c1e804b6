/*
 * Screen-size helpers. One reads an activity's display size in pixels; the other converts
 * density-independent units to pixels with the application density from MyApplication.
 */
package com.garrovia.love.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.garrovia.love.MyApplication;

public class DensityUtil {

    /** {widthPixels, heightPixels} of the activity's display. */
    public static int[] decodeDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel.
        // Example: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dpValue * MyApplication.getDensity(null) + 0.5f);
    }
}
