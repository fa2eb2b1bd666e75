/*
 * Base activity for camera screens. It makes sure the shared CameraController exists before
 * creating itself, inflates a layout, builds a CameraHolder from a subclass hook and forwards
 * lifecycle, state saving and camera permission results to it. Subclasses can change the layout,
 * the holder and the view lookup. They also choose whether a configuration change rebuilds the
 * whole view or only refreshes the preview transform once the texture view's orientation has
 * flipped.
 */
package com.evernote.android.camera.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.camera.CameraController;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.obnevio.evertask.R;

public abstract class BaseCameraActivity extends AppCompatActivity {

    protected CameraController mCameraHolder;
    protected CameraHolder mCameraAdapter;
    protected AutoFitTextureView mTextureView;

    public BaseCameraActivity() {
        // The controller may not exist yet when the activity is instantiated; onCreate fills the
        // field in that case.
        if (CameraController.isInitialized()) {
            mCameraHolder = CameraController.getInstance();
        }
    }

    /**
     * Creates your custom camera adapter.
     *
     * @return The adapter.
     */
    protected CameraHolder createCameraAdapter() {
        return new CameraHolder(this);
    }

    public CameraHolder getCameraAdapter() {
        return mCameraAdapter;
    }

    public AutoFitTextureView getTextureView() {
        return mTextureView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilding re-inflates the layout, so the holder is told before the old views go away
        // and after the new root exists. onCreateView runs in between so mTextureView points at
        // the new view.
        if (updateUiOnConfigurationChange()) {
            mCameraAdapter.onConfigurationChangedBefore();
            setContentView(getContentView());
            onCreateView(findViewById(android.R.id.content));
            mCameraAdapter.onConfigurationChangedAfter(findViewById(android.R.id.content));
        } else {
            // The size is read before the next layout pass, so the listener below can compare the
            // old and new orientation.
            final int previousWidth = mTextureView.getWidth();
            final int previousHeight = mTextureView.getHeight();

            mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Only a swap between landscape and portrait shapes counts, so a pass that
                    // keeps the same shape leaves the listener waiting for later passes. When the
                    // previous size was square, neither test can match.
                    if ((previousWidth > previousHeight && mTextureView.getWidth() < mTextureView.getHeight()) || (previousWidth < previousHeight && mTextureView.getWidth() > mTextureView.getHeight())) {
                        // Removing the listener first keeps the transform update to a single call
                        // per configuration change.
                        mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mCameraHolder.updatePreviewTransform();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is set up before any other work here, so the later steps can rely on it.
        if (!CameraController.isInitialized()) {
            CameraController.initialize(this);
        }

        if (mCameraHolder == null) {
            mCameraHolder = CameraController.getInstance();
        }

        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        mCameraAdapter = createCameraAdapter();
        // The layout must be set first, because the holder receives the content root along with
        // the saved state.
        mCameraAdapter.onCreate(findViewById(android.R.id.content), savedInstanceState);

        onCreateView(findViewById(android.R.id.content));
    }

    protected void onCreateView(View rootView) {
        // The layout must contain a view with this id of type AutoFitTextureView, or the cast
        // fails.
        mTextureView = (AutoFitTextureView) rootView.findViewById(R.id.textureView_camera);
    }

    @Override
    protected void onPause() {
        // Pause and stop notify the holder before the superclass; start and resume notify it
        // after.
        mCameraAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission manager sees the result before the camera retry below.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.Result cameraPermissionState = PermissionManager.getInstance().getPermissionState(Permission.CAMERA, permissions, grantResults);
        if (cameraPermissionState == PermissionManager.Result.GRANTED) {
            // Opening is retried only when the camera permission came back granted.
            mCameraAdapter.retryOpenCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraAdapter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCameraAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCameraAdapter.onStart();
    }

    @Override
    protected void onStop() {
        mCameraAdapter.onStop();
        super.onStop();
    }

    protected int getContentView() {
        return R.layout.cam_activity_camera;
    }

    /**
     * Whether to update UI on configuration change. Return true if using a different layout resource for landscape/portrait.
     */
    protected boolean updateUiOnConfigurationChange() {
        // By default the layout is kept, and only the preview transform is updated on rotation.
        return false;
    }
}
