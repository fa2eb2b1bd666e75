/*
 * Turns each detected document quad into auto-capture decisions. onNewQuad copies the area and
 * holds back CAPTURE_READY for the first frames after an enable. It then reports hint visibility
 * when the state crosses into or out of SEARCHING, hands the state change to a focus strategy, and
 * either fires Callback.onAutoCapture or animates the quad on the attached fragment. The focus
 * strategy is picked in checkStart once the consumer is both enabled and started, preferring
 * continuous focus, then auto focus, then none. A handled capture disables the consumer and clears
 * the quad, and setEnabled(true) must be called to resume.
 */
package com.evernote.android.multishotcamera.analyze;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.FocusController;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.DocArea;

public class AutoCaptureConsumer extends PageCamFrameCallback.QuadConsumer {

    /**
     * onHintVisibilityChanged(true) fires when the state leaves SEARCHING and false when it
     * returns to it. onAutoCapture returns whether the capture was taken, which decides whether
     * the consumer disables itself.
     */
    public interface Callback {
        void onHintVisibilityChanged(boolean show);
        boolean onAutoCapture();
    }

    /**
     * Used by AutoFocusStrategy: autoFocus issues a new focus request while fewer than two
     * attempts are counted, and on the next call locks focus in whatever state the lens is in.
     */
    private static final int FOCUS_ATTEMPTS_LIMIT = 2;

    private final Callback mCallback;
    /**
     * Stopped and restarted on every quad, so it measures the gap between consecutive frames;
     * setQuad uses its average as the quad animation length.
     */
    private final TimeTracker mAnimationTimeTracker;
    /**
     * When true, CAPTURE_READY frames only redraw the quad and onAutoCapture is not called; the
     * constructor sets it to false.
     */
    private final boolean mStopCapture;

    /**
     * Read by onNewQuad and FocusStrategy.onNewQuad, which both do nothing while it is false;
     * within this class only setEnabled changes it after construction.
     */
    protected boolean mEnabled;
    /**
     * Null until checkStart runs with the consumer both enabled and started; each enable while
     * started replaces it with a fresh instance, resetting that strategy's counters and flags.
     */
    private FocusStrategy mFocusStrategy;

    /**
     * Starts at SEARCHING, so the first non-SEARCHING frame shows the hint.
     */
    private AutoCaptureState mLastAutoCaptureState;

    protected final CameraController mCameraHolder;
    protected final FocusController mFocusHandler;
    private AutoCaptureFragment mAutoCaptureFragment;

    /**
     * Counts frames since the last setEnabled(true) and is compared against 3 in onNewQuad.
     */
    private int mModeFrames;

    public AutoCaptureConsumer(@NonNull Callback callback) {
        super();

        mCallback = callback;
        mAnimationTimeTracker = new TimeTracker();
        mStopCapture = false;
        mEnabled = false;
        mCameraHolder = CameraController.getInstance();
        mFocusHandler = mCameraHolder.getFocusManager();
        mLastAutoCaptureState = AutoCaptureState.SEARCHING;
    }

    /**
     * Called from both onStart and setEnabled(true), so whichever comes second picks the strategy.
     * The auto focus strategy's constructor starts an initial focus request at once. Null settings
     * fall through to the no-op strategy.
     */
    private void checkStart() {
        if (!mEnabled || !isStarted()) {
            return;
        }

        if (mCameraHolder.getSettings() != null && mCameraHolder.getSettings().supportsFocusMode(CameraSettings.FocusMode.CONTINUOUS_PICTURE)) {
            mFocusStrategy = new ContinuousFocusStrategy();
            Logger2.debug("ac-focus: continuous focus controller");
        } else if (mCameraHolder.getSettings() != null && mCameraHolder.getSettings().supportsFocusMode(CameraSettings.FocusMode.AUTO)) {
            mFocusStrategy = new AutoFocusStrategy();
            Logger2.debug("ac-focus: auto focus controller");
        } else {
            mFocusStrategy = new NoOpFocusStrategy();
            Logger2.warn("ac-focus: no operation focus controller");
        }
    }

    /**
     * Does nothing without a fragment. The animation lasts 300 ms until at least one frame
     * interval has been measured; after that, the average interval is used so the quad moves over
     * about one frame. Clearing with null always uses 300 ms.
     */
    private void setQuad(DocArea area) {
        if (mAutoCaptureFragment != null) {
            long duration = 300;
            if(mAnimationTimeTracker.getCount() > 0 && area != null) {
                duration = mAnimationTimeTracker.getAverageTime();
            }
            mAutoCaptureFragment.setQuad(area, duration);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    protected void onNewQuad(DocArea area, int photoFrame, AutoCaptureState state) {
        if (!mEnabled) {
            return;
        }

        // make a copy of the area
        area = area.copy(
                area.getConfLevel(), area.getType(), area.getTopLeftX(), area.getTopLeftY(), area.getTopRightX(), area.getTopRightY(),
                area.getBottomLeftX(), area.getBottomLeftY(), area.getBottomRightX(), area.getBottomRightY());
        // The first three frames after a re-enable can never report CAPTURE_READY; mModeFrames is
        // reset in setEnabled(true), so this holds off the first three frames after each enable.
        if (mModeFrames++ < 3 && state == AutoCaptureState.CAPTURE_READY) {
            Logger2.debug("Mode recently has changed %d, skipping result capture ready", mModeFrames);
            state = AutoCaptureState.QUAD_ACQUIRED;
        }

        // measure the time between frames for the quad animation
        mAnimationTimeTracker.stop();
        mAnimationTimeTracker.start();

        // did the detection state change?
        final AutoCaptureState lastState = mLastAutoCaptureState;
        if (state != lastState) {
            Logger2.debug("State change, was %s, is %s, average time %dms", lastState, state, mAnimationTimeTracker.getAverageTime());
            // The hint toggles only across the SEARCHING boundary: for example, QUAD_ACQUIRED to
            // CAPTURE_READY updates the stored state but fires no callback.
            if (mLastAutoCaptureState == AutoCaptureState.SEARCHING) {
                mCallback.onHintVisibilityChanged(true);
            } else if (state == AutoCaptureState.SEARCHING) {
                mCallback.onHintVisibilityChanged(false);
            }
            mLastAutoCaptureState = state;
        }

        // handle focus
        mFocusStrategy.onNewQuad(lastState, state, area.getConfLevel());
        final boolean focusing = mFocusStrategy.isFocusing();

        if (focusing && state != AutoCaptureState.SEARCHING) {
            Logger2.debug("State %s, but focusing", state);
        }

        // trigger the auto-capture if appropriate
        if (!focusing && state == AutoCaptureState.CAPTURE_READY) {
            if (mStopCapture || !mCallback.onAutoCapture()) {
                Logger2.debug("AutoCapture success, but event wasn't handled");
                setQuad(area);
            } else {
                Logger2.debug("AutoCapture success");
                setEnabled(false); // reset detection
            }
        } else {
            setQuad(area);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        checkStart();
    }

    public void setAutoCaptureFragment(AutoCaptureFragment fragment) {
        mAutoCaptureFragment = fragment;
    }

    /**
     * Synchronized, and a no-op when the value is unchanged, so repeated calls neither restart the
     * three-frame hold-off nor replace the focus strategy.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (mEnabled == enabled) {
            return;
        }

        Logger2.debug("Enabled %b", enabled);
        mEnabled = enabled;

        if (mEnabled) {
            mModeFrames = 0;
            // pick a focus strategy if already started
            checkStart();
        } else {
            // cancel auto capture animation timer and clear immediately
            mAnimationTimeTracker.cancelStart();
            setQuad(null);
        }
    }

    /**
     * Locks focus when a quad is first acquired out of SEARCHING and unlocks it when detection
     * falls back to SEARCHING.
     */
    protected class ContinuousFocusStrategy extends FocusStrategy {

        /**
         * Counts lockFocus calls since the last lock and is reset to 0 whenever focus is locked.
         */
        private int mAutoFocusLockAttempts;

        protected ContinuousFocusStrategy() {
            super();
        }

        /**
         * Makes at most one centre focus attempt before locking. Trace: when not focused, the
         * counter becomes 1 and a request runs with this as callback. onFocus re-enters, the
         * counter becomes 2, and focus is locked whether or not the lens focused, resetting the
         * counter to 0.
         */
        public void lockFocus() {
            final boolean isFocused = mFocusHandler.getFocusState().isFocused();
            int retries = ++mAutoFocusLockAttempts;
            boolean lock = false;

            // Cleared on each entry and set again below when a request is issued, so the
            // callback's re-entry clears the flag for that request.
            mFocusing = false;

            if (isFocused) {
                lock =  true;
            } else {
                // try to focus if not focused yet
                if (retries < 2) {
                    mFocusing = true;
                    FocusController.FocusRequest request = mFocusHandler.newRequest();
                    request.useCenterPosition();
                    request.setCallback(this);
                    request.execute();
                    Logger2.debug("ac-focus: lockFocus, trying auto focus, attempt %d", mAutoFocusLockAttempts);
                } else {
                    mFocusHandler.lockFocus();
                    Logger2.debug("ac-focus: lockFocus, not focused, attempt %d, locking focus nonetheless", mAutoFocusLockAttempts);
                    mAutoFocusLockAttempts = 0;
                }
            }

            if (lock) {
                mFocusHandler.lockFocus();
                mAutoFocusLockAttempts = 0;
                Logger2.debug("ac-focus: lockFocus, is focused");
            }
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
            // async receiver for auto focus triggers
            Logger2.debug("ac-focus: lockFocus callback success %b, canceled %b", success, cancelled);
            lockFocus();
        }

        @Override
        protected void onNewQuadImpl(AutoCaptureState oldState, AutoCaptureState state, int confidence) {
            // A direct SEARCHING to CAPTURE_READY change triggers neither branch.
            if (state == AutoCaptureState.QUAD_ACQUIRED && oldState == AutoCaptureState.SEARCHING) {
                lockFocus();
            } else if (state == AutoCaptureState.SEARCHING && oldState != AutoCaptureState.SEARCHING) {
                unlockFocus();
            }
        }

        /**
         * Asks the controller to unlock only when its focus state reports a lock.
         */
        public void unlockFocus() {
            final boolean locked = mFocusHandler.getFocusState().isLocked();
            Logger2.debug("ac-focus: unlockFocus, locked %b", locked);
            if (locked) {
                mFocusHandler.unlockFocus();
            }
        }
    }

    /**
     * Prefocuses while searching with rising confidence and refocuses when a quad is acquired. It
     * locks focus once a request succeeds or the attempt limit is hit, and a lock younger than 3 s
     * blocks prefocusing.
     */
    protected class AutoFocusStrategy extends FocusStrategy {

        /**
         * True until the first focus callback arrives; that callback belongs to the constructor's
         * request, and its result is discarded instead of locking focus.
         */
        private boolean mInitialFocus = true;
        /**
         * Wall-clock time of the last lock in ms; -1 means no lock was taken since the last
         * unlock.
         */
        private long mFocusLockedTime = -1;
        /**
         * Throttles prefocusing during SEARCHING to once every 3 s.
         */
        private long mLastFocusDuringSearchTime;
        /**
         * Set when the quad is lost while a request is in flight, so that request's callback
         * resets the attempt count instead of locking.
         */
        private boolean mPendingUnlock;
        /**
         * Counts non-initial autoFocus calls since the last lock or unlock and is compared against
         * FOCUS_ATTEMPTS_LIMIT.
         */
        private int mAutoFocusAttempts;

        /**
         * Confidence from the previous frame, used to detect rising confidence and a drop to zero.
         */
        private int mOldConfidence;

        public AutoFocusStrategy() {
            super();

            autoFocus(true);
        }

        /**
         * Trace after the initial focus: the first call counts attempt 1 and starts a request. If
         * it fails, onFocus calls back in, attempt 2 reaches the limit, and focus is locked as it
         * is. A call arriving while a request is pending counts an attempt but starts nothing.
         */
        private void autoFocus(boolean cameraJustStarted) {
            if (!mInitialFocus) {
                mAutoFocusAttempts++;
                mPendingUnlock = false;
            }

            // Reached when a quad shows up before the constructor's initial request finished.
            // Clearing the flag makes that request's callback count as a normal result, so a
            // success locks focus.
            if (!cameraJustStarted && mInitialFocus && mFocusing) {
                mInitialFocus = false;
                Logger2.debug("ac-focus: disabled initial focus flag, auto-capture was fast and initial focus didn't finish, yet");
                return;
            }

            if (mFocusing) {
                Logger2.debug("ac-focus: still focusing, skip request");
                return;
            }

            if (mAutoFocusAttempts < FOCUS_ATTEMPTS_LIMIT) {
                mFocusing = true;
                FocusController.FocusRequest request = mFocusHandler.newRequest();
                request.useCenterPosition();
                request.setCallback(this);
                request.execute();
                Logger2.debug("ac-focus: start auto focus, attempt %d", mAutoFocusAttempts);
            } else {
                Logger2.debug("ac-focus: start auto focus, too many attempts %d, locking focus in current state", mAutoFocusAttempts);
                lockFocus(mFocusHandler.getFocusState().isFocused());
            }
        }

        /**
         * A lock counts as current for 3 s: locked at t=10000 ms, it still counts at 12999 ms but
         * not at 13000 ms.
         */
        private boolean isFocusLocked() {
            return mFocusLockedTime > 0 && System.currentTimeMillis() - 3000L < mFocusLockedTime;
        }

        private void lockFocus(boolean isFocused) {
            mFocusHandler.lockFocus();
            mFocusLockedTime = System.currentTimeMillis();
            mAutoFocusAttempts = 0;
            Logger2.debug("ac-focus: lockFocus, focused %b, timestamp %d", isFocused, mFocusLockedTime);
        }

        /**
         * Clears the timestamp and attempt count even when the controller reports no lock.
         */
        private void unlockFocus() {
            final boolean locked = mFocusHandler.getFocusState().isLocked();
            mFocusLockedTime = -1;
            mAutoFocusAttempts = 0;
            Logger2.debug("ac-focus: unlockFocus, locked %b", locked);
            if (locked) {
                mFocusHandler.unlockFocus();
            }
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
            // async receiver for auto focus triggers
            Logger2.debug("ac-focus: auto focus callback success %b, canceled %b, initial %b, pending unlock %b", success, cancelled, mInitialFocus, mPendingUnlock);

            // Cleared first so the retry through autoFocus below is not skipped as still focusing.
            mFocusing = false;
            if (mInitialFocus) {
                mInitialFocus = false;
                return;
            }

            if (mPendingUnlock) {
                // while we were focusing the quad got lost
                // reset attempts
                mAutoFocusAttempts = 0;
            } else {
                if (success) {
                    lockFocus(true);
                } else {
                    // try again
                    autoFocus(false);
                }
            }
        }

        @Override
        protected void onNewQuadImpl(AutoCaptureState oldState, AutoCaptureState state, int confidence) {
            // Prefocus when still searching but confidence is at least 10 and higher than the last
            // frame, for example 8 then 12. It is skipped while a request runs, within 3 s of the
            // last prefocus, or within 3 s of a lock.
            if (state == AutoCaptureState.SEARCHING && confidence >= 10 && confidence > mOldConfidence) {
                // searching and already confident enough, try to focus
                final long now = System.currentTimeMillis();
                // Rising confidence cancels a deferred unlock left by an earlier loss.
                mPendingUnlock = false;
                if (!mFocusing && now - 3000L > mLastFocusDuringSearchTime && !isFocusLocked()) {
                    Logger2.debug("ac-focus: trigger auto focus, searching but confident enough");
                    mLastFocusDuringSearchTime = now;
                    autoFocus(false);
                }
            } else if (state == AutoCaptureState.QUAD_ACQUIRED && oldState == AutoCaptureState.SEARCHING) {
                // found a quad, refocus
                if (!mFocusing) {
                    Logger2.debug("ac-focus: trigger auto focus, quad acquired");
                    autoFocus(false);
                }
            } else if (state == AutoCaptureState.SEARCHING) {
                // found a quad, but then again lost it
                if (mOldConfidence >= 1 && confidence < 1) {
                    if (mFocusing) {
                        mPendingUnlock = true;
                    } else if (mFocusLockedTime > 0) {
                        unlockFocus();
                    }
                }
            }

            // Updated on every frame, including frames that trigger nothing, so comparisons are
            // always between consecutive frames.
            mOldConfidence = confidence;
        }
    }

    /**
     * isFocusing stays false here, so CAPTURE_READY frames are never held back for focus.
     */
    protected class NoOpFocusStrategy extends FocusStrategy {

        protected NoOpFocusStrategy() {
            super();
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
        }

        @Override
        protected void onNewQuadImpl(AutoCaptureState oldState, AutoCaptureState state, int confidence) {
        }
    }

    /**
     * Implements the controller's focus callback so each strategy can pass itself to a focus
     * request; mFocusing is the flag the consumer reads to hold back capture.
     */
    protected abstract class FocusStrategy implements CameraController.FocusCallback {

        protected boolean mFocusing;

        public final boolean isFocusing() {
            return mFocusing;
        }

        public final void onNewQuad(AutoCaptureState oldState, AutoCaptureState state, int confidence) {
            if (!mEnabled) {
                Logger2.debug("ac-focus: lockFocus, but consumer is disabled");
                return;
            }

            onNewQuadImpl(oldState, state, confidence);
        }

        protected abstract void onNewQuadImpl(AutoCaptureState oldState, AutoCaptureState state, int confidence);
    }
}
