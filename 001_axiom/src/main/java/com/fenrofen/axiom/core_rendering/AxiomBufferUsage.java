package com.fenrofen.axiom.core_rendering;

public enum AxiomBufferUsage {
    /**
     * Written once, drawn many times.
     */
    STATIC_WRITE
}
