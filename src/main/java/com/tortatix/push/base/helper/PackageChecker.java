/*
 * Tests whether a class can be loaded by the app's class loader, which serves as the check for a
 * bundled SDK.
 */
package com.tortatix.push.base.helper;

import android.content.Context;

/**
 * 检查厂商 SDK 是否已集成
 */
public class PackageChecker {

    /**
     * className 为厂商 SDK 中的类名，能加载到即表示已集成
     */
    public static boolean isInstalled(Context context, String className) {
        try {
            // Passing false loads the class without running its static initialisers.
            Class.forName(className, false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
