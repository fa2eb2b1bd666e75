/*
 * Wraps the Sony add-on capturing mode selector behind the SonyHelper interface. It forwards open,
 * close and state queries to the selector and relays its mode-select and mode-finish events to the
 * listeners given at construction. The static block checks whether the add-on classes can be
 * loaded, so callers can test SONY_CLASS_AVAILABLE before creating an instance. release() clears
 * the selector reference, so any later call on the same object throws NullPointerException.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.view.ViewGroup;

import logging.Logger2;

import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

/**
 * Handles the capturing mode selector
 */
public class SonyHelperDevice implements SonyHelper {

    /**
     * Will be {@code true} on Sony devices, which have the addon SDK installed
     */
    public static final boolean SONY_CLASS_AVAILABLE;

    static {
        boolean sonyClassAvailable;
        try {
            // Referencing the class literal makes it resolve. On devices without the add-on this
            // can throw an Error such as NoClassDefFoundError, which is why Error is caught rather
            // than Exception.
            Class<CapturingModeSelector> clazz = CapturingModeSelector.class;
            sonyClassAvailable = true;
        } catch (Error e) {
            Logger2.debug(e.getMessage());
            Logger2.debug("Sony classes not available");
            sonyClassAvailable = false;
        }

        SONY_CLASS_AVAILABLE = sonyClassAvailable;
    }

    private CapturingModeSelector mCapturingModeSelector;

    public SonyHelperDevice(Context context, ViewGroup controlsContainer,
                            final SonyHelper.SonyOnModeSelectListener onModeSelectListener,
                            final SonyHelper.SonyOnModeFinishListener onModeFinishListener) {
        mCapturingModeSelector = new CapturingModeSelector(context, controlsContainer);

        mCapturingModeSelector.setOnModeSelectListener(new CapturingModeSelector.OnModeSelectListener() {
            @Override
            public void onModeSelect(String lensId) {
                onModeSelectListener.onModeSelect(lensId);
            }
        });

        mCapturingModeSelector.setOnModeFinishListener(new CapturingModeSelector.OnModeFinishListener() {
            @Override
            public void onModeFinish() {
                onModeFinishListener.onModeFinish();
            }
        });
    }

    @Override
    public void close() {
        mCapturingModeSelector.close();
    }

    @Override
    public boolean isOpened() {
        return mCapturingModeSelector.isOpened();
    }

    @Override
    public void open(String delay) {
        mCapturingModeSelector.open(delay);
    }

    @Override
    public void release() {
        mCapturingModeSelector.release();
        mCapturingModeSelector = null;
    }
}
