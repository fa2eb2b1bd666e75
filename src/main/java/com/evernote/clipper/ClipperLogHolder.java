/*
 * Holds a shared logger tagged with this class's simple name.
 */
package com.evernote.clipper;

public class ClipperLogHolder {
    protected static final logging.Logger2 LOG;

    static {
        String simpleName = ClipperLogHolder.class.getSimpleName();
        LOG = new logging.Logger2(simpleName, null);
    }
}
