package com.evernote.ui;

/**
 * An {@link ActivityHost} whose lifecycle the caller follows (used by tasks that outlive a
 * configuration change and re-attach to the new host).
 */
public interface LifecycleHost extends ActivityHost {
}
