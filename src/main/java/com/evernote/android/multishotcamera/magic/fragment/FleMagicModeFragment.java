/*
 * Runs a one-time introduction overlay for magic mode. shouldShow decides whether to add it, using
 * a persisted preference flag or a force flag on the launch intent. Attaching marks it showing and
 * hides the camera preview. hide removes the fragment with a fade and restores the preview.
 * hideForever first persists the flag, so later launches skip the overlay unless forced. A launch
 * from OCR dismisses the overlay at once without persisting anything.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicCameraSimpleActivity;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;

public class FleMagicModeFragment extends BaseMagicFragment {
    public static final String TAG = "FleMagicModeFragment";

    /**
     * Set on attach and cleared by hide; it gates both the back handling and the view setup.
     */
    private boolean mShowing;

    private void hide() {
        mShowing = false;
        ActivityVisibilityHelper.get(mActivity).removeFragment(this, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mActivity.onPreviewHidden(false);
    }

    private void hideForever() {
        MagicPref.setBoolean(mActivity, "FLE_MAGIC_MODE_SHOWN", true);
        hide();
    }

    /**
     * True until hideForever has stored the flag, and always true when the intent forces the
     * overlay.
     */
    public static boolean shouldShow(BaseMagicCameraActivity activity) {
        return (!MagicPref.getBoolean(activity, "FLE_MAGIC_MODE_SHOWN", false))
                || activity.getMagicIntent().isForceShowMagicModeFle();
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Marked showing before any view exists, so onViewCreated sets up the button on first
        // display.
        mShowing = true;
        mActivity.onPreviewHidden(true);
    }

    @Override
    public boolean onBackPressed() {
        // Once hidden, back presses are no longer consumed and pass on to other handlers.
        if (mShowing) {
            hideForever();
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_fle_magic_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The overlay is removed without storing the flag, so it can still appear on a later
        // non-OCR launch.
        if (mActivity.getMagicIntent().isFromOCR()) {
            hide();
            return;
        }

        // If hide already ran while the fragment is still attached, a recreated view stays gone
        // instead of reappearing.
        if (!mShowing) {
            view.setVisibility(View.GONE);
            return;
        }

        view.findViewById(R.id.amsc_textView_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideForever();
            }
        });

        // The simple camera activity gets its own description text; the other activities keep the
        // layout's default.
        if (mActivity instanceof MagicCameraSimpleActivity) {
            ((TextView) view.findViewById(R.id.amsc_fle_full_message)).setText(R.string.amsc_fle_magic_mode_description_simple);
        }
    }
}
