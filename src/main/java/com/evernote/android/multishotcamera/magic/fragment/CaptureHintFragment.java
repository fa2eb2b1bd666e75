package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.ui.AutoFocusView;

/**
 * A marker over the preview that follows the centre of the page the auto capture has found, so
 * the user sees what will be taken; hidden while no page is found.
 */
public class CaptureHintFragment extends BaseMagicFragment {

    private View mHintView;
    private boolean mUiVisible;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        mHintView = new AutoFocusView(inflater.getContext());
        mHintView.setVisibility(View.GONE);
        root.addView(mHintView, new FrameLayout.LayoutParams(size, size));
        return root;
    }

    /** Shows or hides the marker. */
    public void setUiVisible(boolean visible, boolean animate) {
        mUiVisible = visible;
        if (mHintView == null) {
            return;
        }
        if (animate) {
            mHintView.animate().alpha(visible ? 1f : 0f).setDuration(150).withEndAction(() -> {
                if (!mUiVisible) {
                    mHintView.setVisibility(View.GONE);
                }
            });
            if (visible) {
                mHintView.setVisibility(View.VISIBLE);
            }
        } else {
            mHintView.animate().cancel();
            mHintView.setAlpha(visible ? 1f : 0f);
            mHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Moves the marker to the page centre (preview coordinates) over [duration] ms. */
    public void setCenter(@Nullable Point center, long duration) {
        if (mHintView == null || center == null) {
            return;
        }
        float x = center.x - mHintView.getWidth() / 2f;
        float y = center.y - mHintView.getHeight() / 2f;
        if (duration > 0) {
            mHintView.animate().translationX(x).translationY(y).setDuration(duration);
        } else {
            mHintView.setTranslationX(x);
            mHintView.setTranslationY(y);
        }
    }
}
