/*
 * Drives autofocus requests and focus locking on top of CameraController. A FocusRequest from
 * newRequest runs through startAutoFocus, which cancels any focus in progress, switches to AUTO
 * mode with the requested focus and exposure area, and starts focusing with a FocusResultHandler.
 * That handler either retries a pending lock or returns to continuous focus after the request's
 * delay. lockFocus freezes continuous focus; when the camera is busy it sets lockPending, and the
 * lock is retried once scanning ends or a focus result arrives. A camera listener loads settings
 * on open, clears all state on release and drops a lock when the focus mode leaves AUTO.
 */
package com.evernote.android.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraSettings.AppliedSettings;
import com.evernote.android.camera.CameraSettings.FocusMode;
import com.evernote.android.camera.CameraSettings.ViewPosition;

import logging.Logger2;

import java.util.Objects;

public final class FocusController {

    private final CameraController camera;

    /**
     * Last focused flag derived in setFocusState; lockFocus uses it to pick which locked state to
     * report.
     */
    private boolean focused;
    /**
     * Request whose focus result is still awaited; FocusResultHandler clears it only if it is
     * still this one.
     */
    FocusRequest pendingRequest;
    boolean lockPending;
    /**
     * When set, getFocusState reports it instead of focusState.
     */
    private FocusState lockedState;
    /**
     * Null while the camera is not open; lockFocus, unlockFocus and startAutoFocus only log in
     * that case.
     */
    private CameraSettings settings;

    public final class FocusRequest {
        /**
         * Negative means stay in AUTO after the focus result; zero or more means return to
         * continuous focus after that many milliseconds.
         */
        protected long delayMs = -1;
        /**
         * Null leaves the focus and exposure areas unchanged.
         */
        protected ViewPosition position;
        protected CameraController.FocusCallback callback;

        FocusRequest() {}

        public FocusRequest useCenterPosition() {
            position = ViewPosition.CENTER;
            return this;
        }

        public FocusRequest setPosition(ViewPosition position) {
            this.position = position;
            return this;
        }

        public void execute() {
            FocusController.startAutoFocus(FocusController.this, this);
        }

        public FocusRequest setDelayMs(long delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        public FocusRequest setCallback(CameraController.FocusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private FocusState focusState;

    FocusController(CameraController camera) {
        this.camera = camera;
        focusState = FocusState.INACTIVE;
        camera.addListener(new CameraEventListener.CameraEventAdapter() {
            @Override
            public void onCameraOpened() {
                settings = FocusController.this.camera.getSettings();
            }

            @Override
            public void onCameraChangeSettings(@NonNull AppliedSettings appliedSettings) {
                // Only a change of the focus mode itself, to anything but AUTO, ends the lock.
                if (lockedState != null && appliedSettings.hasSetting(CameraSettings.FOCUS_MODE_KEY) &&
                        appliedSettings.getNewSnapshot().getFocusMode() != FocusMode.AUTO) {
                    Logger2.warn("Focus was locked but mode changed, releasing lock now");
                    clearFocusLock(FocusController.this);
                }
            }

            @Override
            public void onCameraReleased() {
                settings = null;
                focusState = FocusState.INACTIVE;
                pendingRequest = null;
                focused = false;
                clearFocusLock(FocusController.this);
            }
        });
    }

    static void clearFocusLock(FocusController controller) {
        controller.lockedState = null;
        controller.lockPending = false;
    }

    static void startAutoFocus(FocusController controller, FocusRequest request) {
        // In this branch the request's callback is never called.
        if (controller.settings == null) {
            Logger2.warn("Cannot auto focus, camera probably released");
        } else if (!controller.settings.supportsAutoFocus()) {
            Logger2.warn("Cannot auto focus, manual focus not supported");
            CameraController.FocusCallback callback = request.callback;
            if (callback != null) {
                // Reports not focused, as an immediate result.
                callback.onFocus(false, true);
            }
        } else {
            if (controller.camera.hasFocusRequest()) {
                // A replaced request that would have unlocked later is unlocked now. Its delay is
                // set to -1 so its own result handler schedules no second unlock.
                if (controller.pendingRequest == null || controller.pendingRequest.delayMs < 0) {
                    controller.camera.cancelAutoFocus();
                } else {
                    controller.pendingRequest.delayMs = -1;
                    controller.camera.cancelAutoFocus();
                    controller.unlockFocus();
                }
            }
            controller.pendingRequest = request;
            // A zero delay applies AUTO mode and the area at once, before autoFocus starts.
            controller.applyFocusSettings(FocusMode.AUTO, request.position, 0);
            controller.camera.autoFocus(new FocusResultHandler(controller, request));
        }
    }

    static void unlockFocusDelayed(FocusController controller, long delay) {
        // Zero or a negative delay unlocks at once; otherwise the camera's scheduled autofocus
        // cancel takes over.
        if (delay <= 0) {
            controller.unlockFocus();
        } else {
            controller.camera.scheduleAutoFocusCancel(delay);
            Logger2.debug("Unlock focus delayed %dms", delay);
        }
    }

    private void applyFocusSettings(@Nullable FocusMode focusMode, @Nullable ViewPosition position, long delayMs) {
        // Throws NullPointerException without settings, so callers check settings first.
        Objects.requireNonNull(settings);
        CameraSettings.Editor editor = CameraSettings.Editor.obtain(settings);
        boolean applyPending = false;
        // An unsupported mode is skipped while the area changes still apply.
        if (settings.getSupportedFocusModes().contains(focusMode)) {
            editor.setFocusMode(focusMode);
            applyPending = true;
        }
        if (position != null && settings.isFocusAreaSupported()) {
            editor.setFocusArea(position);
            applyPending = true;
        }
        if (position != null && settings.isExposureAreaSupported()) {
            editor.setExposureArea(position);
            applyPending = true;
        }

        // Delays only when something changed and the delay is positive; otherwise the editor runs
        // at once, even with nothing set.
        if (applyPending && delayMs > 0) {
            CameraController.getInstance().applySettingsDelayed(editor, delayMs);
        } else {
            editor.execute();
        }
    }

    public FocusRequest newRequest() {
        return new FocusRequest();
    }

    public FocusState getFocusState() {
        return lockedState == null ? focusState : lockedState;
    }

    public void lockFocus() {
        if (settings == null) {
            Logger2.warn("Cannot lock focus mode, settings are null");
            return;
        }
        // Cleared first so a retry that succeeds does not stay pending; the busy branches set it
        // again.
        lockPending = false;
        if (!settings.supportsFocusMode(FocusMode.AUTO)) {
            Logger2.warn("Cannot lock focus, auto focus mode isn't supported");
        } else if (camera.hasFocusRequest()) {
            lockPending = true;
            Logger2.info("Cannot lock focus, camera is focusing at the moment");
        } else if (focusState == FocusState.SCAN) {
            lockPending = true;
            Logger2.info("Cannot lock focus, focus is in scan state");
        } else {
            // Only continuous mode gets a locked state and a flagged autofocus; in any other mode
            // the call only logs.
            if (settings.getFocusMode() == CameraSettings.FocusMode.CONTINUOUS_PICTURE) {
                lockedState = focused ? FocusState.FOCUSED_LOCKED : FocusState.UNFOCUSED_LOCKED;
                camera.autoFocusAndFlag(null, true);
            }
            Logger2.info("Focus locked");
        }
    }

    void setFocusState(FocusState newState) {
        // A repeated state is ignored entirely, including the lock retry below.
        if (newState == focusState) {
            return;
        }
        FocusState old = focusState;
        focusState = newState;
        Logger2.info("Focus state changed, new %s, old %s, locked %s, mode %s", focusState, old, lockedState,
                settings == null ? null : settings.getFocusMode());
        // INACTIVE leaves focused unchanged.
        switch (focusState) {
            case FOCUSED_LOCKED:
            case FOCUSED_PASSIVE:
                focused = true;
                break;
            case UNFOCUSED_LOCKED:
            case UNFOCUSED_PASSIVE:
            case SCAN:
                focused = false;
                break;
        }
        // Retries a lock that was deferred because the camera was scanning.
        if (lockPending && old == FocusState.SCAN) {
            lockFocus();
        }
    }

    public void unlockFocus() {
        if (settings == null) {
            Logger2.warn("Cannot unlock focus mode, settings are null");
        } else if (!settings.supportsFocusMode(CameraSettings.FocusMode.CONTINUOUS_PICTURE)) {
            Logger2.info("Unlock focus not necessary, continuous focus mode not supported");
        } else {
            // Returns to continuous focus centred on the view, applied at once.
            applyFocusSettings(CameraSettings.FocusMode.CONTINUOUS_PICTURE, ViewPosition.CENTER, 0);
            lockedState = null;
            lockPending = false;
            camera.cancelAutoFocus();
            Logger2.info("Focus unlocked");
        }
    }
}
