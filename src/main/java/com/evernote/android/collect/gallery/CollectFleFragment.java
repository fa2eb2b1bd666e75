/*
 * Abstract base for the FLE screens. It inflates a shared layout, binds the title, description,
 * legal, yes, image and container views into protected fields for subclasses, and attaches a
 * SnackbarBehavior to the container that links the button container and the scroll view.
 */
package com.evernote.android.collect.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obnevio.evertask.R;

public abstract class CollectFleFragment extends Fragment {
    private CoordinatorLayout coordinatorLayout;
    private SnackbarBehavior behavior;

    protected ImageView svgImage;
    protected TextView descriptionView;
    protected TextView legalView;
    protected ViewGroup container;
    protected TextView titleView;
    protected TextView yesView;

    /**
     * Returns null until onViewCreated has run.
     */
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_fle, container, false);
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        titleView = view.findViewById(R.id.collect_textView_title);
        descriptionView = view.findViewById(R.id.collect_textView_description);
        legalView = view.findViewById(R.id.collect_textView_legal);
        yesView = view.findViewById(R.id.collect_textView_yes);

        svgImage = view.findViewById(R.id.collect_svgImageView);

        container = view.findViewById(R.id.collect_container);

        coordinatorLayout = view.findViewById(R.id.collect_coordinator_layout);
        View buttonContainer = view.findViewById(R.id.collect_button_container);
        View scrollView = view.findViewById(R.id.collect_scrollView);
        behavior = new SnackbarBehavior(buttonContainer, scrollView);
        ((CoordinatorLayout.LayoutParams) container.getLayoutParams()).setBehavior(behavior);
    }
}
