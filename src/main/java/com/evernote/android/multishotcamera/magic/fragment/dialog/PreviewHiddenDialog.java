package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;

/**
 * A dialog over the camera preview: while it shows, the camera screen treats the preview as
 * hidden (auto capture and hints pause). Over other screens (the gallery) it is a plain dialog.
 */
public abstract class PreviewHiddenDialog extends DialogFragment {

    /** The camera screen it is shown over, or null over another screen. */
    @Nullable
    protected BaseMagicCameraActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = context instanceof BaseMagicCameraActivity ? (BaseMagicCameraActivity) context : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mActivity != null) {
            mActivity.onPreviewHidden(true);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mActivity != null && delegateOnDismiss()) {
            mActivity.onPreviewHidden(false);
        }
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    /** Whether closing the dialog shows the preview again; false when the dialog closes the screen. */
    protected boolean delegateOnDismiss() {
        return true;
    }
}
