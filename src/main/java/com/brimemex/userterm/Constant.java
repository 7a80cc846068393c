/*
 * Looks up the app's own resources by name at runtime: getResString resolves a string's ID through
 * getResId, then reads that string.
 */
package com.brimemex.userterm;

import android.content.Context;

/**
 * @Title  合规框架常用方法
 */

public class Constant {

    /*获取字符串*/
    public static String getResString(Context context, String name) {
        return context.getResources().getString(getResId(context, name, "string"));
    }

    /*根据名称，类型和包名3个参数，在res文件中定位到资源，并返回资源ID*/
    public static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of this name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
