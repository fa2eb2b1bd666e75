/*
 * Asks the user to confirm discarding the session: Discard calls exit(false) on the activity, and
 * Cancel only closes the dialog. DEV builds add a Force quit button that finishes the activity
 * with RESULT_OK and the container's result list. mClosingActivity records that either exit path
 * was taken, so that delegateOnDismiss returns false and the base class skips its usual dismiss
 * handling.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import app.buildinfo.BuildChannel;

import java.util.ArrayList;

public class ConfirmExitDialogFragment extends PreviewHiddenDialog {

    public static final String TAG = "ConfirmExitDialogFragment";

    /**
     * Set by both exit buttons before the activity closes, and read by delegateOnDismiss.
     */
    private boolean mClosingActivity;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.amsc_confirm_exit_title)
                .setMessage(R.string.amsc_confirm_exit_message)
                .setPositiveButton(R.string.amsc_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClosingActivity = true;
                        mActivity.exit(false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // Shown only in DEV builds; it finishes with a success result instead of discarding the
        // images.
        if (BuildChannel.CURRENT == BuildChannel.DEV) {
            builder.setNeutralButton("Force quit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mClosingActivity = true;
                    ArrayList<MagicImageResult> magicImageResults = MagicImageContainer.instance().createResultList();

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("SUCCESS", true);
                    // The results extra is added only when the container returned a list, while
                    // "SUCCESS" is always true.
                    if (magicImageResults != null) {
                        resultIntent.putExtra("MAGIC_IMAGE_RESULTS", magicImageResults);
                    }

                    mActivity.setResult(Activity.RESULT_OK, resultIntent);
                    mActivity.finish();
                }
            });
        }

        return builder.create();
    }

    /**
     * Returns false once an exit button was pressed, so dismissal handling is delegated only after
     * a plain Cancel or dismiss.
     */
    @Override
    protected boolean delegateOnDismiss() {
        return !mClosingActivity;
    }
}
