/*
 * Lighter variant of the camera screen. It puts the simple actions, tray and done fragments all in
 * the preview container, alongside settings, capture and tracking fragments that have no view.
 * Auto capture, the capture hint and tray sizing are switched off by returning false, null or
 * zero. It keeps no fragment fields of its own, so nothing is looked up after a restore, and it
 * always supplies a magic-mode first-launch fragment.
 */
package com.evernote.android.multishotcamera.magic;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.DoneFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;
import com.evernote.android.multishotcamera.magic.fragment.TraySimpleFragment;

public class MagicCameraSimpleActivity extends BaseMagicCameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // Creation happens only on a fresh start; on a restore the FragmentManager brings back the
        // saved fragments itself.
        if (savedInstanceState == null) {
            mCameraActionsFragment = new CameraActionsFragment.CameraActionsSimpleFragment();
            mCameraCaptureFragment = new CameraCaptureFragment();
            mImagePreviewFragment = new TraySimpleFragment();

            // The three fragments with views share one container, and they are added in the order
            // actions, tray, done, so DoneFragment's view comes last.
            fm.beginTransaction()
                    .add(R.id.amsc_preview_container, mCameraActionsFragment, "CameraActionsFragment")
                    .add(new CameraSettingsFragment(), "CameraSettingsFragment")
                    .add(mCameraCaptureFragment, "CameraCaptureFragment")
                    .add(new TrackingFragment(), "TrackingFragment")

                    .add(R.id.amsc_preview_container, mImagePreviewFragment, "ImagePreviewFragment")
                    .add(R.id.amsc_preview_container, new DoneFragment(), "DoneFragment")
                    .commit();
        }
    }

    @Override
    protected FleMagicModeFragment createFleMagicModeFragment() {
        // Unlike the full screen, this does not depend on whether auto capture is enabled.
        return new FleMagicModeFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.amsc_activity_magic_camera_simple;
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        return null;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return null;
    }

    @Override
    public int getTrayHeightPort() {
        // Both tray dimensions are zero because this layout computes no tray size.
        return 0;
    }

    @Override
    public int getTrayWidthLand() {
        return 0;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        return false;
    }

    @Override
    public boolean canStartAutoCapture() {
        return false;
    }

    @Override
    public boolean showFle(boolean finished, boolean b) {
        // Both arguments are ignored, and the result is false where the full screen returns true.
        return false;
    }

    @Override
    public TraySimpleFragment getImagePreviewFragment() {
        // The cast holds for the TraySimpleFragment stored in onCreate.
        return (TraySimpleFragment) super.getImagePreviewFragment();
    }
}
