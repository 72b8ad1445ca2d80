/*
 * Converts density-independent pixels to physical pixels by scaling with the screen density
 * relative to the 160 dpi baseline.
 */
package com.tormerel.mywallet.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils {
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: 16 dp on a 480 dpi screen gives 16 × (480 / 160) = 48 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
