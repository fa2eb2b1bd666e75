/*
 * A non-cancelable error dialog that is shown when the camera can't be opened, whose only button
 * exits the activity. While attached it listens to the CameraController and dismisses itself once
 * a preview starts on the UI thread. Listener registration is paired between onAttach and
 * onDetach, and the host must be a BaseMagicCameraActivity.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;

public class CameraOpenFailureDialogFragment extends DialogFragment {

    public static final String TAG = "CameraOpenFailureDialogFragment";

    /**
     * Singleton controller; the listener is registered with it only between onAttach and onDetach.
     */
    private CameraController mCameraHolder = CameraController.getInstance();
    private BaseMagicCameraActivity mActivity;

    private final CameraEventListener mListener = new CameraEventListener.CameraEventAdapter() {
        @Override
        public void onCameraPreviewStartedUi() {
            safeDismiss();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseMagicCameraActivity) context;
        mCameraHolder.addListener(mListener);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before the builder call so that isCancelable() returns false, which blocks
        // closing by back press or outside touch.
        setCancelable(false); // don't remove this one !!!

        return new AlertDialog.Builder(getContext())
                .setCancelable(isCancelable())
                .setTitle(R.string.amsc_camera_error_title)
                .setMessage(R.string.amsc_error_camera_reboot)
                .setPositiveButton(R.string.amsc_error_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.exit(false);
                    }
                })
                .create();
    }

    @Override
    public void onDetach() {
        mCameraHolder.removeListener(mListener);
        mActivity = null;
        super.onDetach();
    }

    /**
     * Dismisses by TAG through the activity's visibility helper while attached, and falls back to
     * a direct dismiss when no activity is held.
     */
    private void safeDismiss() {
        if (mActivity != null) {
            ActivityVisibilityHelper.get(mActivity).dismissDialog(TAG);
        } else {
            dismiss();
        }
    }
}
