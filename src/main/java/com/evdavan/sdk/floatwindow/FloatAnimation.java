/*
 * Only holds AnimationCallback; the private constructor keeps the class itself from being created.
 */
package com.evdavan.sdk.floatwindow;

import android.graphics.Bitmap;

/**
 * Callbacks of the float window's animations.
 */
public final class FloatAnimation {

    private FloatAnimation() {
    }

    /**
     * Turns the logo bitmap into the one the float shows when a move animation ends.
     */
    public interface AnimationCallback {
        Bitmap processBitmap(Bitmap src);
    }
}
