package com.evernote.ui.landing;

/**
 * Told about the outcome of a landing step (such as an invalid email) that a subclass handles;
 * the default reactions do nothing.
 */
public interface LandingListener {
    default void onHandled() {
    }
}
