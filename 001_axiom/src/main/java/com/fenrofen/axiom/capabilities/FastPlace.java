package com.fenrofen.axiom.capabilities;

public class FastPlace {

    /**
     * Set when fast placing is paused; the repeat that places reads it.
     */
    public static boolean disabledTemporarily = false;

    public static void disableTemporarily() {
        disabledTemporarily = true;
    }

}
