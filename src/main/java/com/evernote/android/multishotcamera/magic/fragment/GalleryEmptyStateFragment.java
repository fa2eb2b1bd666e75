/*
 * Shows the gallery's empty-state illustration and text. showEmptyState can be called before the
 * view exists: the flag is remembered and applied without animation in onViewCreated. INVISIBLE
 * keeps the views' layout space when they are hidden.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

public class GalleryEmptyStateFragment extends Fragment {
    public static final String TAG = "GalleryEmptyStateFragment";

    /**
     * Last requested state, kept so a view created later starts in the right visibility.
     */
    private boolean mEmptyState;

    /**
     * Null until onViewCreated, so showEmptyState before that only records the state.
     */
    private View[] mViews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_gallery_empty_state, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mViews = new View[] {
                view.findViewById(R.id.amsc_svg_image_view),
                view.findViewById(R.id.amsc_textView),
        };

        showEmptyState(mEmptyState, false);
    }

    public void showEmptyState(boolean emptyState, boolean animate) {
        mEmptyState = emptyState;
        int visibility = emptyState ? View.VISIBLE : View.INVISIBLE;

        if (mViews != null) {
            for (View view : mViews) {
                if (animate) {
                    AnimatorCompat.visibility(view, visibility);
                } else {
                    view.setVisibility(visibility);
                }
            }
        }
    }
}
