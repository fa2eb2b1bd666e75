/*
 * A blocking progress dialog that reprocesses one tray image in a new ImageMode and then reports
 * the change to the host activity. The arguments set by create carry every input. onCreate either
 * takes over a running task by its id or starts a PageCamTask. The task results arrive through the
 * @TaskResult methods, matched by id string. A successful result can trigger a CreateBitmapTask
 * before Callback.onModeChanged and the dismissal. Cancel only sets a flag, which survives
 * recreation through the saved state, and results that arrive later are dropped.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import logging.Logger2;

import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.task.CreateBitmapTask;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

public class ChangeImageModeDialogFragment extends PreviewHiddenDialog {

    /**
     * Id that routes PageCamTask results to the annotated onImageProcessed; the bitmap step uses
     * its own "createBitmap" id.
     */
    private static final String ANNOTATION_ID = "onImageProcessedDialog";

    private static final String EXTRA_IMAGE_POSITION = "EXTRA_IMAGE_POSITION";
    private static final String EXTRA_INCLUDE_DELETED = "EXTRA_INCLUDE_DELETED";
    private static final String EXTRA_IMAGE_MODE = "EXTRA_IMAGE_MODE";
    private static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";
    private static final String EXTRA_BITMAP_SIZE = "EXTRA_BITMAP_SIZE";
    private static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    private static final String EXTRA_CANCELED = "EXTRA_CANCELED";

    public static final String TAG = "ChangeImageModeDialogFragment";

    private ImageMode mImageMode;

    /**
     * Set by the cancel button; once true, the success paths skip the callback and the dismissal.
     */
    private boolean mCanceled;

    private Callback mCallback;

    /**
     * A null bitmapSize is left out of the arguments, and handleSuccessfulImageProcessed then
     * reports the mode change without rendering a bitmap.
     */
    public static ChangeImageModeDialogFragment create(int position, boolean includeDeleted, @NonNull ImageMode imageMode,
                                                       @NonNull MagicIntent magicIntent, @Nullable SizeSupport bitmapSize,
                                                       int taskId) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_IMAGE_POSITION, position);
        arguments.putBoolean(EXTRA_INCLUDE_DELETED, includeDeleted);
        arguments.putParcelable(EXTRA_IMAGE_MODE, imageMode);
        arguments.putParcelable(EXTRA_MAGIC_INTENT, magicIntent);
        if (bitmapSize != null) {
            arguments.putParcelable(EXTRA_BITMAP_SIZE, bitmapSize);
        }
        arguments.putInt(EXTRA_TASK_ID, taskId);

        ChangeImageModeDialogFragment fragment = new ChangeImageModeDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reads the mode from the arguments once and caches it. A missing argument falls back to PHOTO
     * with a warning, so callers never receive null.
     */
    private ImageMode getImageMode() {
        if (mImageMode == null) {
            mImageMode = getArguments().getParcelable(EXTRA_IMAGE_MODE);
            if (mImageMode == null) {
                mImageMode = ImageMode.PHOTO;
                Logger2.warn("imageMode was null, using %s instead", mImageMode);
            }
        }
        return mImageMode;
    }

    private int getPosition() {
        return getArguments().getInt(EXTRA_IMAGE_POSITION, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback, or this cast throws.
        mCallback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation only the cancel flag is restored, and no task is looked up or started
        // again.
        if (savedInstanceState != null) {
            mCanceled = savedInstanceState.getBoolean(EXTRA_CANCELED, false);
            return;
        }

        MagicImage image = MagicImageContainer.instance().getImage(getPosition(), getArguments().getBoolean(EXTRA_INCLUDE_DELETED, false));

        ImageMode imageMode = getImageMode();

        MagicIntent intent = getArguments().getParcelable(EXTRA_MAGIC_INTENT);

        // A negative id, including the default -1 when the argument is missing, means no task is
        // running, so a new one is started below.
        int taskId = getArguments().getInt(EXTRA_TASK_ID, -1);
        if (taskId >= 0) {
            Task<?> taskHandler = TaskExecutor.getInstance().getTask(taskId);
            // When the running task is gone or its callback can't be moved here, the image is
            // treated as already processed, and the activity is told the preview is hidden.
            if (taskHandler == null || !taskHandler.replaceCallback(this, ANNOTATION_ID)) {
                Logger2.warn("Couldn't replace callback");

                handleSuccessfulImageProcessed(image);

                mActivity.onPreviewHidden(false);
            }
        } else if (getActivity() != null) {
            // Requires an attached activity; the task reports back through ANNOTATION_ID.
            new PageCamTask(image, imageMode, false, intent).start(this, ANNOTATION_ID);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before building so that the AlertDialog receives the same non-cancelable state.
        setCancelable(false); // don't remove this one !!!

        return new AlertDialog.Builder(getContext())
                .setView(R.layout.amsc_fragment_change_image_mode)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AlertDialog button already closes the dialog, so this only records
                        // the cancel for the pending results.
                        mCanceled = true;
                    }
                })
                .setCancelable(isCancelable())
                .create();
    }

    @TaskResult(id = ANNOTATION_ID)
    public void onImageProcessed(PageCamTask.Result result) {
        // Updates the UI first, then reports the black-image check to the Evernote tracking
        // helper, but only when both an activity and a helper are present.
        onImageProcessed(result.getResultImage(), result.isSuccess(), true);
        if (mActivity != null) {
            EvernoteAppHelper evernoteAppHelper = mActivity.getEvernoteAppHelper();
            if (evernoteAppHelper != null) {
                result.trackBlackImageIssue(mActivity, evernoteAppHelper.getTrackingHelper());
            }
        }
    }

    /**
     * With a stored bitmap size the callback waits for onBitmapCreated; without one, the mode
     * change is reported and the dialog closes at once.
     */
    private void handleSuccessfulImageProcessed(MagicImage image) {
        SizeSupport bitmapSize = getArguments().getParcelable(EXTRA_BITMAP_SIZE);
        if (bitmapSize != null) {
            if (getActivity() != null) {
                new CreateBitmapTask(image, bitmapSize.getWidth(), bitmapSize.getHeight()).start(this, "createBitmap");
            }
        } else {
            mCallback.onModeChanged(getPosition(), getImageMode());
            safeDismiss();
        }
    }

    @TaskResult(id = "createBitmap")
    public void onBitmapCreated(CreateBitmapTask.Result result) {
        MagicImage image = result.getImage();
        Logger2.debug("onBitmapCreated, bitmap %b, mode %s", result.getBitmap() != null, image.getImageMode());
        // A cancel made while the bitmap was being rendered suppresses the callback; the dialog
        // itself was already closed by the cancel button.
        if (mCanceled) {
            Logger2.debug("Already canceled in onBitmapCreated");
        } else {
            mCallback.onModeChanged(getPosition(), getImageMode());
            safeDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_CANCELED, mCanceled);
    }

    /**
     * Failure shows a toast and dismisses even after a cancel; success continues only if the
     * dialog was not canceled.
     */
    private void onImageProcessed(MagicImage image, boolean success, boolean canceling) {
        Logger2.debug("onImageProcessed success %b, pageCamTask %b", success, canceling);

        if (!success) {
            Toast.makeText(getContext(), R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
            Logger2.warn("Could not create processed image");
            safeDismiss();
        } else if (!mCanceled) {
            handleSuccessfulImageProcessed(image);
        } else {
            Logger2.debug("Already canceled in onImageProcessed");
        }
    }

    /**
     * Same dismissal rule as in the camera error dialog: through the activity's visibility helper
     * when attached, otherwise a direct dismiss.
     */
    private void safeDismiss() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            ActivityVisibilityHelper.get(activity).dismissDialog(TAG);
        } else {
            dismiss();
        }
    }

    public interface Callback {
        void onModeChanged(int position, ImageMode imageMode);
    }
}
