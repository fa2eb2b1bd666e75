package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * Lets the user pick how an image is saved (photo, document, ...), laid over the screen. The
 * choice goes to the activity's {@link Callback}; back or a tap outside the list closes it.
 */
public class ImageModePickerFragment extends Fragment implements BackPressFragment {

    private static final String EXTRA_IMAGE_MODE = "EXTRA_IMAGE_MODE";

    /** The modes offered. */
    private static final ImageMode[] PICKABLE_MODES = {
            ImageMode.PHOTO, ImageMode.DOCUMENT, ImageMode.COLOR_DOCUMENT, ImageMode.POST_IT, ImageMode.BUSINESS_CARD
    };

    /** Implemented by the activities that show the picker. */
    public interface Callback {
        void onImageModeChanged(ImageMode mode);
    }

    public static ImageModePickerFragment create(@Nullable ImageMode currentMode) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_IMAGE_MODE, currentMode);
        ImageModePickerFragment fragment = new ImageModePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageMode current = getArguments() == null ? null : getArguments().getParcelable(EXTRA_IMAGE_MODE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        FrameLayout scrim = new FrameLayout(inflater.getContext());
        scrim.setBackgroundColor(0xAA000000);
        scrim.setClickable(true);
        scrim.setOnClickListener(v -> close());

        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final ImageMode mode : PICKABLE_MODES) {
            TextView item = new TextView(inflater.getContext());
            item.setText(mode.getLabel(inflater.getContext()));
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(mode.getIconRes(), 0, 0, 0);
            item.setCompoundDrawablePadding(padding);
            item.setPadding(padding, padding, padding, padding);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(mode == current ? 0xFF2DBE60 : Color.BLACK);
            item.setOnClickListener(v -> onModePicked(mode));
            list.addView(item);
        }
        scrim.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return scrim;
    }

    private void onModePicked(ImageMode mode) {
        close();
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onImageModeChanged(mode);
        }
    }

    private void close() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!isAdded()) {
            return false;
        }
        close();
        return true;
    }
}
