package com.fenrofen.axiom;

/**
 * The empty class that the disabled mixins target.
 */
public class Dummy {
}
