package com.evernote.ui.landing;

/** Told when a landing control finished its action (the spinner: right before its popup opens). */
public interface LandingCompletionCallback {
    void onComplete();
}
