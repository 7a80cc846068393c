/*
 * Holds float view type constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.evdavan.sdk.bean;

/** Float view kinds: 1 large with a horizontal menu, 2 large with a vertical menu, 3 small. */
public final class FloatViewType {
    public static final short LARGE_VERTICAL = 2;

    private FloatViewType() {
    }

    /** The type for the platform's defaults: large view, vertical menu. */
    public static short getDefaultFloatViewType() {
        return LARGE_VERTICAL;
    }
}
