/*
 * Holds the float's settings, which cannot change once built. Builder needs only the type and
 * defaults to the left side, 0.2 of the screen height and draggable. FloatViewManager keeps the
 * current config, and FloatView.keepPosition builds a new one from where the icon is.
 */
package com.evdavan.sdk.floatwindow;

import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;

/**
 * Settings of the float window: type (1 large with a horizontal menu, 2 large with a vertical
 * menu, 3 small), the side it docks on, its height as a fraction of the screen and whether it
 * can be dragged.
 */
public final class FloatViewConfig {

    private final short floatViewType;
    private final Direction direction;
    /**
     * A fraction of the screen height with 0 at the top; keepPosition writes y divided by the
     * screen height.
     */
    private final float directionY;
    private final boolean canAdsorbMove;

    private FloatViewConfig(Builder builder) {
        floatViewType = builder.floatViewType;
        direction = builder.direction;
        directionY = builder.directionY;
        canAdsorbMove = builder.canAdsorbMove;
    }

    public short getFloatViewType() {
        return floatViewType;
    }

    public Direction getDirection() {
        return direction;
    }

    public float getDirectionY() {
        return directionY;
    }

    public boolean isCanAdsorbMove() {
        return canAdsorbMove;
    }

    public static final class Builder {
        private final short floatViewType;
        private Direction direction = Direction.LEFT;
        private float directionY = 0.2f;
        private boolean canAdsorbMove = true;

        /**
         * The type is kept as given; FloatView clamps it to 1..3 when it picks the icon.
         */
        public Builder(short floatViewType) {
            this.floatViewType = floatViewType;
        }

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setDirectionY(float directionY) {
            this.directionY = directionY;
            return this;
        }

        public Builder setCanAdsorbMove(boolean canAdsorbMove) {
            this.canAdsorbMove = canAdsorbMove;
            return this;
        }

        public FloatViewConfig build() {
            return new FloatViewConfig(this);
        }
    }
}
