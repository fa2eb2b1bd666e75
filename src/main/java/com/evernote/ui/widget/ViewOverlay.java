/*
 * Holds one view and draws it onto a given canvas, but only while that view is set and VISIBLE.
 */
package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.view.View;

public class ViewOverlay {
    private View view;

    public void draw(Canvas canvas) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.draw(canvas);
        }
    }

    public void setView(View view) {
        this.view = view;
    }
}
