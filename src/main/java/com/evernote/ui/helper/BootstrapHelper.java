package com.evernote.ui.helper;

/**
 * Access to the bootstrap state ({@link BootstrapManager}) for classes that have a BootstrapManager
 * of their own in scope.
 */
public final class BootstrapHelper {

    private BootstrapHelper() {
    }

    public static BootstrapManager getInstance() {
        return BootstrapManager.getInstance();
    }
}
