/*
 * Holds the side, height and state of the float icon, which FloatView extends.
 */
package com.evdavan.sdk.floatwindow;

/**
 * The float icon's side, place on that side and state, shared by the float window classes.
 */
public abstract class AbstractFloatView {

    public enum Direction {
        LEFT, RIGHT
    }

    public enum Location {
        LEFT_TOP, LEFT_EDGE, LEFT_BOTTOM, RIGHT_TOP, RIGHT_EDGE, RIGHT_BOTTOM
    }

    /**
     * A state of the float. A state with a location is the icon docked at its edge and active;
     * INACTIVE_STATE is the dimmed icon after a while untouched; SPREAD_STATE is the open menu.
     */
    public static final class State {
        /**
         * Both have no location and are told apart only by identity. Every located state is a new
         * object, so code checks getLocation rather than comparing located states with ==.
         */
        public static final State INACTIVE_STATE = new State(null);
        public static final State SPREAD_STATE = new State(null);

        private final Location location;

        State(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }
    }

    /**
     * The side the icon docks on.
     */
    public Direction mCurrentDirection = Direction.LEFT;
    /**
     * The icon window's y in px.
     */
    public int mCurrentY;
}
