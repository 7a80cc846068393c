/*
 * Converts dp to pixels and resolves resources by name against the running package, so layouts,
 * strings and styles can be found without generated R constants. getResLayoutId, getResStyleId and
 * getResString all go through getResId.
 */
package com.brimemex.fatigue.util;

import android.content.Context;

public class UiUtil {

    /**
     * 根据手机分辨率从dp转变成px
     *
     * @param context context
     * @param val     dpValue
     * @return int
     */
    public static int getPixelByDIP(Context context, int val) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15dp at density 1.5 gives
        // 22.5 + 0.5 = 23.
        return (int) (val * density + 0.5F);
    }

    /**
     * getResString
     *
     * @param context context
     * @param name    name
     * @return string
     */
    public static String getResString(Context context, String name) {
        // An unknown name resolves to id 0, for which getString throws
        // Resources.NotFoundException.
        return context.getResources().getString(getResId(context, name, "string"));
    }

    /**
     * getResId
     *
     * @param context  context
     * @param name     name
     * @param resClass resClass
     * @return int
     */
    public static int getResId(Context context, String name, String resClass) {
        // getIdentifier returns 0 when no resource with that name and type exists in the package.
        return context.getResources().getIdentifier(name, resClass, context.getPackageName());
    }

    /**
     * getResLayoutId
     *
     * @param context context
     * @param name    name
     * @return int
     */
    public static int getResLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    /**
     * getResStyleId
     * @param context context
     * @param name name
     * @return int
     */
    public static int getResStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }


}
