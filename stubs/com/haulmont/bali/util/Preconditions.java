/*
 * Stand-in for the CUBA platform: argument checks.
 */
package com.haulmont.bali.util;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNullArgument(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("Argument is null");
        }
    }
}
