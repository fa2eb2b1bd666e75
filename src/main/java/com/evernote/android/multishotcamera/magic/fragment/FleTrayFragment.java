/*
 * Shows a hint card over the empty image tray, with an illustration and text chosen by a Mode.
 * Camera state changes map to a Mode through showModeForState. showMode fades the card out, swaps
 * its content in the fade's end action, and fades it back in only if shouldShow still holds.
 * shouldShow needs a mode, an attached activity, an empty tray and image container, and a visible
 * preview. The mode survives recreation through instance state, and view references are cleared in
 * onDestroyView, so every method that touches views checks for null first.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.ui.RotateContainer;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

import preview.ScreenSizeHelper;

public class FleTrayFragment extends BaseMagicFragment {
    public static final String TAG = "FleTrayFragment";

    /**
     * Bundle key for the current Mode in saved instance state.
     */
    private static final String MODE = "MODE";

    /**
     * Fade length in milliseconds, used for both fading in and fading out.
     */
    private static final long ANIMATION_DURATION = 250L;

    /**
     * Each constant pairs a vector drawable with its description string, which updateViewValues
     * applies to the card.
     */
    public enum Mode {
        CONTRAST(R.drawable.amsc_vd_scanning_documents_image, R.string.amsc_fle_contrast_description),
        OUT_OF_SELFIE(R.drawable.amsc_vd_fle_out_of_selfie_image, R.string.amsc_fle_out_of_selfie_description),
        PHOTO(R.drawable.amsc_vd_fle_photo_image, R.string.amsc_fle_photo_description),
        SCAN_EVERYTHING(R.drawable.amsc_vd_fle_scan_everything_image, R.string.amsc_fle_scan_everything_description),
        TILT(R.drawable.amsc_vd_fle_tilt_image, R.string.amsc_fle_tilt_description);

        private final int mVdId;
        private final int mDescriptionId;

        Mode(@DrawableRes int vdId, @StringRes int descriptionId) {
            mVdId = vdId;
            mDescriptionId = descriptionId;
        }
    }

    private Mode mMode;

    private View mContainer;
    private TextView mTextView;
    private ImageView mImageView;

    /**
     * All five conditions must hold; any image in the tray or container, or a hidden preview,
     * keeps the card transparent.
     */
    private boolean shouldShow() {
        return mMode != null
                && mActivity != null
                && mActivity.getImagePreviewFragment().isTrayEmpty()
                && mImageContainer.isEmpty(false)
                && !isPreviewHidden();
    }

    /**
     * Does nothing until the views exist and a mode is set. Launches from OCR get the second
     * description string appended to the mode's text.
     */
    private void updateViewValues(Mode mode) {
        if (mode == null || mImageView == null || mTextView == null) {
            return;
        }

        mImageView.setImageResource(mode.mVdId);
        String text;
        if (mActivity.getMagicIntent().isFromOCR()) {
            text = getString(mode.mDescriptionId) + getString(R.string.amsc_fle_description2);
        } else {
            text = getString(mode.mDescriptionId);
        }

        mTextView.setText(text);
    }

    /**
     * The end action always runs: immediately with false when there is no container, or when no
     * animation is needed because the alpha is already at its target. For example, show=true with
     * alpha already 1 just sets 1 and runs the action. Otherwise any running animation is
     * cancelled first so two fades do not fight over the alpha.
     */
    private void updateViewVisibility(boolean show, boolean animate, @Nullable AnimatorCompat.EndAction action) {
        if (mContainer == null) {
            if (action != null) {
                action.run(false);
            }
            return;
        }

        float alpha = show ? 1 : 0;
        if (!animate || alpha == mContainer.getAlpha()) {
            mContainer.setAlpha(alpha);
            if (action != null) {
                action.run(false);
            }
        } else {
            mContainer.animate().cancel();
            AnimatorCompat.from(mContainer)
                    .withLayer()
                    .alpha(alpha)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction(action);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a mode that showMode may have set before onCreate, instead of
        // overwriting it with the saved one.
        if (savedInstanceState != null && mMode == null) {
            mMode = (Mode) savedInstanceState.getSerializable(MODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_fle_tray, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cleared so no stale views are touched after the view is gone; the null guards elsewhere
        // then turn updates into no-ops.
        mTextView = null;
        mImageView = null;
        mContainer = null;

        super.onDestroyView();
    }

    @Override
    public void onPreviewHidden(boolean hidden) {
        // The target alpha is 0 while the preview is hidden and 1 otherwise. If the card is off
        // target, showMode reruns the fade logic; if it is already there, a pending animation is
        // cancelled so it cannot move the alpha away.
        if (mContainer == null) {
            return;
        }

        if (hidden) {
            if (mContainer.getAlpha() != 0) {
                showMode(mMode);
            } else {
                mContainer.animate().cancel();
            }
        } else {
            if (mContainer.getAlpha() != 1) {
                showMode(mMode);
            } else {
                mContainer.animate().cancel();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMode != null) {
            outState.putSerializable(MODE, mMode);
        }
    }

    @Override
    public void onStateChangeExtension(State newState, State oldState) {
        // Each state change re-picks the hint for the new state; the old state is not needed.
        showModeForState(newState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mContainer = view;

        mImageView = (ImageView) view.findViewById(R.id.amsc_image_view);
        mTextView = (TextView) view.findViewById(R.id.amsc_textView_description);

        // On phones the card is turned 90 degrees. The text gets a bottom margin equal to the gap
        // between the portrait tray height and the landscape tray width; for example 120 and 96
        // give a 24 margin.
        if (!com.evernote.util.DisplayUtil.isTablet()) {
            if (view instanceof RotateContainer) {
                RotateContainer rotateContainer = (RotateContainer) view;
                rotateContainer.setOrientation(90);

                int difference = Math.abs(mActivity.getTrayHeightPort() - mActivity.getTrayWidthLand());
                if (difference > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
                    layoutParams.bottomMargin = difference;
                    mTextView.setLayoutParams(layoutParams);
                }
            }
        }

        // Sets the initial alpha without animating, then fills in the content for any restored
        // mode.
        updateViewVisibility(shouldShow(), false, null);
        updateViewValues(mMode);
    }

    /**
     * Fades in only when every shouldShow condition holds; otherwise it leaves the card as it is.
     */
    public void show() {
        if (shouldShow()) {
            updateViewVisibility(true, true, null);
        }
    }

    /**
     * While the preview is hidden, the card only fades out. Otherwise the end action, after the
     * fade-out, skips everything if the fragment is no longer visible, then updates the content
     * and fades back in when shouldShow allows.
     */
    public void showMode(@Nullable Mode mode) {
        mMode = mode;
        if (isPreviewHidden()) {
            updateViewVisibility(false, true, null);
        } else {
            updateViewVisibility(false, true, new AnimatorCompat.EndAction() {
                @Override
                public void run(boolean cancelled) {
                    if (!isVisible()) {
                        return;
                    }

                    updateViewValues(mMode);
                    if (shouldShow()) {
                        updateViewVisibility(true, true, null);
                    }
                }
            });
        }
    }

    public void showModeForState(State state) {
        switch (state) {
            case MAGIC:
                showMode(FleTrayFragment.Mode.SCAN_EVERYTHING);
                break;
            case MANUAL:
                showMode(FleTrayFragment.Mode.PHOTO);
                break;
            case SELFIE:
                // The selfie hint is only offered when there is more than one camera to switch to;
                // a single-camera device shows the photo hint.
                Mode mode = mCameraHolder.getCameraCount() > 1 ? Mode.OUT_OF_SELFIE : Mode.PHOTO;
                showMode(mode);
                break;
            // Any other state leaves the current mode and visibility unchanged.
            default:
                break;
        }
    }
}
