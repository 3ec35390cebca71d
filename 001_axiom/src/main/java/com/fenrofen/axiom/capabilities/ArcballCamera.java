package com.fenrofen.axiom.capabilities;

public class ArcballCamera {

    /**
     * Set while the arcball camera is locked.
     */
    public static boolean locked = false;

    public static boolean isLocked() {
        return locked;
    }

}
