package com.evdavan.sdk.util;

import android.content.Context;

/**
 * Converts dp to pixels using the screen density.
 */
public class DensityUtil {

    /**
     * 根据手机分辨率从dp转变成px
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative values: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * density + 0.5F);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
