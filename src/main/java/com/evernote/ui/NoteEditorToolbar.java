package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import logging.Logger2;

/**
 * The note editor's formatting toolbar: its buttons in a horizontal scroll view, and an arrow at
 * the end that scrolls the buttons fully to the other side. The arrow points right while more
 * buttons lie to the right ({@link #scrollDirection} 1), left once the end was reached (-1), and
 * hides when everything fits (0).
 */
public class NoteEditorToolbar extends LinearLayout {

    static final Logger2 LOGGER = new Logger2(NoteEditorToolbar.class.getSimpleName(), null);

    final HorizontalScrollView scrollView;

    final LinearLayout buttons;

    final ImageView arrowView;

    /** 1: scrolls right, -1: scrolls left, 0: nothing to scroll. */
    int scrollDirection;

    final Runnable enableArrowRunnable = new Runnable() {
        @Override
        public void run() {
            arrowView.setEnabled(true);
            updateArrow();
        }
    };

    public NoteEditorToolbar(Context context) {
        this(context, null);
    }

    public NoteEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        scrollView.addView(buttons);
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.ic_media_play);
        arrowView.setOnClickListener(new ToolbarArrowClickListener(this));
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> updateArrow());
        scrollView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateArrow());
    }

    /** Adds a button to the toolbar. */
    public void addButton(View button) {
        buttons.addView(button);
        updateArrow();
    }

    void updateArrow() {
        int range = buttons.getWidth() - scrollView.getWidth();
        if (range <= 0) {
            scrollDirection = 0;
            arrowView.setVisibility(GONE);
            return;
        }
        arrowView.setVisibility(VISIBLE);
        scrollDirection = scrollView.getScrollX() >= range ? -1 : 1;
        arrowView.setRotation(scrollDirection < 0 ? 180f : 0f);
    }
}
