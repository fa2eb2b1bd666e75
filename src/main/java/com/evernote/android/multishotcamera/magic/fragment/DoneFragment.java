/*
 * Builds a white "done" label pinned to the top end corner of a frame, shown only while
 * mImageContainer.isEmpty(false) reports false. The check runs on resume and after processing
 * finishes, both through updateVisibility; a tap ends the camera through the inherited activity's
 * exit.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;

/**
 * The "done" button of the camera screen: once images are taken it ends the camera with them.
 */
public class DoneFragment extends BaseMagicFragment {

    private TextView mDoneView;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // 16 dp turned into pixels for this display; at density 2.0 that is 32 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mDoneView = new TextView(inflater.getContext());
        mDoneView.setText(R.string.done);
        mDoneView.setTextColor(Color.WHITE);
        mDoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDoneView.setPadding(padding, padding, padding, padding);
        mDoneView.setOnClickListener(v -> {
            // With mActivity unset, a tap does nothing.
            if (mActivity != null) {
                // Passes true and ResultType.DEFAULT, which is IMAGES.
                mActivity.exit(true, ResultType.DEFAULT);
            }
        });
        root.addView(mDoneView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onProcessingFinished() {
        updateVisibility();
    }

    /** The button shows once there is at least one image. */
    public void updateVisibility() {
        // Before onCreateView the view is null, so a call from onProcessingFinished then does
        // nothing; the check in onResume sets the visibility later.
        if (mDoneView != null && mImageContainer != null) {
            mDoneView.setVisibility(mImageContainer.isEmpty(false) ? View.GONE : View.VISIBLE);
        }
    }
}
