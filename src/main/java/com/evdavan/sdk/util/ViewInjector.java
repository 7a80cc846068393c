/*
 * Binds annotated view fields by reflection. For each ViewId field it resolves the name and type
 * to a resource id in the root's package, looks that id up under root and sets the field. It must
 * run after the root view exists; fields whose views are not found keep their current value.
 */
package com.evdavan.sdk.util;

import android.view.View;

import com.evdavan.sdk.annotation.ViewId;

import java.lang.reflect.Field;

/**
 * Fills each field marked with ViewId, private ones included, with the view of that name found
 * under root. The target's class and its superclasses are walked, so a base page's fields are
 * filled on a subclass instance. A name not found under root leaves its field as it was.
 */
public class ViewInjector {

    public static void inject(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        String pkg = root.getContext().getPackageName();
        // The walk stops at the first class in an android. or java. package, so fields of
        // Activity, View or Object are never scanned.
        for (Class<?> cls = target.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                // getIdentifier returns 0 for an unknown name; that case is skipped rather than
                // passed to findViewById.
                int id = root.getResources().getIdentifier(viewId.name(), viewId.type(), pkg);
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    LogUtil2.debug("ViewInjector", "no view " + viewId.name() + " for " + cls.getSimpleName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    // A field that cannot be set even after setAccessible is reported as an
                    // unchecked exception, which ends the injection.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void injectWithParent(Object target, View root) {
        // Behaves exactly like inject.
        inject(target, root);
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
