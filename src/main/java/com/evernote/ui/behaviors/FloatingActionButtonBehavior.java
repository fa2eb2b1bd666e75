/*
 * Lifts a view in a CoordinatorLayout clear of a snackbar. layoutDependsOn makes the layout call
 * the other two callbacks for each snackbar layout. onDependentViewChanged moves the child up by
 * the part of the snackbar on screen, and onDependentViewRemoved puts it back.
 */
package com.evernote.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps a floating button above a snackbar shown in the same coordinator layout.
 */
public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<View> {

    public FloatingActionButtonBehavior() {
    }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in a layout
     * attribute.
     */
    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // min() with 0 keeps the shift upward only. For example, a 120 px snackbar at translationY
        // 0 gives -120, lifting the child 120 px; while it slides in at translationY 120 the
        // offset is 0.
        float offset = Math.min(0f, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(offset);
        // Returning true tells the layout the child's position changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        child.setTranslationY(0f);
    }
}
