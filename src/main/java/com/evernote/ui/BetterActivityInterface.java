package com.evernote.ui;

/**
 * Implemented by the app's base activities; lets tasks such as log sending attach to any of them.
 */
public interface BetterActivityInterface extends LifecycleHost {
}
