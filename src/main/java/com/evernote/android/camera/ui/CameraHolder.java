package com.evernote.android.camera.ui;

import android.app.Activity;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.obnevio.evertask.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ties a camera activity's lifecycle to the {@link CameraController}: opens the camera when the activity starts
 * (asking for the camera permission first), shows the preview in the activity's texture view while it is resumed,
 * stops the preview when it pauses and releases the camera (delayed) when it stops. Tells listeners about the first
 * preview frame and forwards tap-to-focus requests.
 */
public class CameraHolder {

    /** Told once per preview start, on the main thread, when the first preview frame arrives. */
    public interface FirstFrameListener {
        void onFirstFrameAvailable();
    }

    /** Told, on the main thread, how a tap-to-focus request ended. */
    public interface FocusTouchListener {
        void onFocus(boolean complete, boolean success);

        /** A tap at (x, y) of a plane of that size starts a focus request (e.g. to show the focus ring there). */
        void onTouch(float x, float y, int planeWidth, int planeHeight);
    }

    /** How long focus stays locked on a tapped point before it is released again. */
    private static final long FOCUS_HOLD_MS = 3000L;

    private Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<FirstFrameListener> mFirstFrameListeners = new CopyOnWriteArrayList<>();

    private boolean mResumed;
    private boolean mWaitingForFirstFrame;
    @Nullable
    private FocusTouchListener mFocusListener;

    private final CameraController.FrameCallback mFirstFrameCallback = new CameraController.FrameCallback() {
        @Override
        public void onFrame(byte[] data, int orientation, int format, int size) {
            if (!mWaitingForFirstFrame) {
                return;
            }
            mWaitingForFirstFrame = false;
            controller().removeFrameCallback(this);
            mMainHandler.post(() -> {
                for (FirstFrameListener listener : mFirstFrameListeners) {
                    listener.onFirstFrameAvailable();
                }
            });
        }
    };

    public CameraHolder(@NonNull Activity activity) {
        mActivity = activity;
    }

    /** A retained fragment hands over the new activity after a configuration change. */
    public void setActivity(@NonNull Activity activity) {
        mActivity = activity;
    }

    /** The activity's camera preview: its own when it is a BaseCameraActivity, else the view with id textureView_camera. */
    @Nullable
    private AutoFitTextureView findTextureView() {
        if (mActivity instanceof BaseCameraActivity) {
            return ((BaseCameraActivity) mActivity).getTextureView();
        }
        return mActivity == null ? null : (AutoFitTextureView) mActivity.findViewById(R.id.textureView_camera);
    }

    private CameraController controller() {
        return CameraController.getInstance();
    }

    public void onCreate(View rootView, @Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
        if (PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            controller().openCamera();
        } else {
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, mActivity);
        }
    }

    public void onResume() {
        mResumed = true;
        startPreviewWhenReady();
    }

    public void onPause() {
        mResumed = false;
        mWaitingForFirstFrame = false;
        controller().removeFrameCallback(mFirstFrameCallback);
        controller().stopPreview(controller().getSessionId());
    }

    public void onStop() {
        controller().releaseDelayed(controller().getSessionId());
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Opens the camera again, e.g. after the camera permission was granted, and shows the preview if resumed. */
    public void retryOpenCamera() {
        controller().openCamera();
        startPreviewWhenReady();
    }

    public void onConfigurationChangedBefore() {
        controller().removeFrameCallback(mFirstFrameCallback);
        controller().stopPreview(controller().getSessionId());
    }

    public void onConfigurationChangedAfter(View rootView) {
        startPreviewWhenReady();
    }

    public void addFrameListener(@NonNull FirstFrameListener listener) {
        mFirstFrameListeners.add(listener);
    }

    public void removeFrameListener(@NonNull FirstFrameListener listener) {
        mFirstFrameListeners.remove(listener);
    }

    public void setFocusListener(@Nullable FocusTouchListener listener) {
        mFocusListener = listener;
    }

    /**
     * Focuses on the tapped point (x, y) of a view of the given size.
     */
    public void triggerFocus(float x, float y, int viewWidth, int viewHeight) {
        FocusTouchListener touchListener = mFocusListener;
        if (touchListener != null) {
            touchListener.onTouch(x, y, viewWidth, viewHeight);
        }
        controller().getFocusManager().newRequest()
                .setPosition(new CameraSettings.ViewPosition(viewWidth, viewHeight, x, y))
                .setDelayMs(FOCUS_HOLD_MS)
                .setCallback((success, complete) -> {
                    final FocusTouchListener listener = mFocusListener;
                    if (listener != null) {
                        mMainHandler.post(() -> listener.onFocus(complete, success));
                    }
                })
                .execute();
    }

    private void startPreviewWhenReady() {
        if (!mResumed || !PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            return;
        }
        final AutoFitTextureView textureView = findTextureView();
        if (textureView == null) {
            return;
        }
        if (textureView.isAvailable()) {
            startPreview(textureView);
        } else {
            final TextureView.SurfaceTextureListener previous = textureView.getSurfaceTextureListener();
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                    textureView.setSurfaceTextureListener(previous);
                    if (previous != null) {
                        previous.onSurfaceTextureAvailable(surface, width, height);
                    }
                    if (mResumed) {
                        startPreview(textureView);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                    if (previous != null) {
                        previous.onSurfaceTextureSizeChanged(surface, width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                    return previous == null || previous.onSurfaceTextureDestroyed(surface);
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                    if (previous != null) {
                        previous.onSurfaceTextureUpdated(surface);
                    }
                }
            });
        }
    }

    private void startPreview(AutoFitTextureView textureView) {
        mWaitingForFirstFrame = true;
        controller().addFrameCallback(mFirstFrameCallback);
        controller().startPreview(textureView);
    }
}
