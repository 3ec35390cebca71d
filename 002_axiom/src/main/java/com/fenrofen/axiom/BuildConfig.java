package com.fenrofen.axiom;

/**
 * Build-time constants.
 */
public final class BuildConfig {
    private BuildConfig() {}

    /** True when running a debug build. */
    public static final boolean DEBUG = false;

    /** Epoch millis of the build time. */
    public static final long BUILD_TIME = 1703137418967L;
}
