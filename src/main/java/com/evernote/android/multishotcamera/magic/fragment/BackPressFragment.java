package com.evernote.android.multishotcamera.magic.fragment;

/**
 * A fragment that may handle the back key before its activity does.
 */
public interface BackPressFragment {

    /** @return true if the fragment handled the back press */
    boolean onBackPressed();
}
