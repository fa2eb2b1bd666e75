package com.evernote.android.multishotcamera;

/**
 * The capturing mode selector of Sony's camera add-on: a camera app started from Sony's camera
 * shows it so the user can switch back to another capturing mode. {@link SonyHelperDevice} is the
 * implementation on devices that have the add-on SDK.
 */
public interface SonyHelper {

    /** Hides the selector. */
    void close();

    /** Whether the selector is shown. */
    boolean isOpened();

    /** Shows the selector; the mode name is the one this app registered with the add-on. */
    void open(String modeName);

    /** Frees the selector; the helper cannot be used afterwards. */
    void release();

    /** A capturing mode was picked in the selector. */
    interface SonyOnModeSelectListener {
        void onModeSelect(String modeSelectionId);
    }

    /** The selector was closed without picking a mode. */
    interface SonyOnModeFinishListener {
        void onModeFinish();
    }
}
