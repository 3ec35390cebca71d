package com.fenrofen.axiom;

import java.lang.ref.Cleaner;

/**
 * The one cleaner that the mod's classes register with.
 */
public class GlobalCleaner {

    public static final Cleaner INSTANCE = Cleaner.create();

}
