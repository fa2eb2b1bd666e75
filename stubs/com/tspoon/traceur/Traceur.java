// Stand-in for Traceur (not served here), a debugging aid that adds the place where an Rx stream
// was assembled to its errors. Plain stand-in: it only records that it was asked for.
package com.tspoon.traceur;

public final class Traceur {
    private static volatile boolean enabled;

    private Traceur() {
    }

    public static void enableLogging() {
        enabled = true;
    }
}
