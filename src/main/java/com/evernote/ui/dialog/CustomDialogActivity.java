/*
 * Base activity for a dialog-style screen whose title, button texts, button listeners and layout
 * come from protected fields. Subclasses fill those fields and then call setupViews, which
 * inflates the layout, shows or hides the title and buttons, and registers this activity as the
 * base layout's touch interceptor. A touch outside the dialog container finishes the activity.
 * Each resume records a login event for the current account.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.SessionTracker;
import com.obnevio.evertask.R;

import logging.Logger2;

public abstract class CustomDialogActivity extends LockableActivity implements TouchInterceptor {

    static {
        Logger2.getLogger(CustomDialogActivity.class);
    }

    /**
     * Subclasses may replace this before calling setupViews, which is the point where it is read.
     */
    protected int layoutId = R.layout.custom_dialog_layout;

    protected String title = null;
    protected String positiveText = null;
    protected String negativeText = null;
    protected View.OnClickListener positiveListener = null;
    protected View.OnClickListener negativeListener = null;

    // initialized in setupViews
    protected ViewGroup contentContainer = null;
    protected TextView titleView = null;
    protected Button positiveButton = null;
    protected Button negativeButton = null;

    /**
     * Finishes the activity when a touch lands outside the visible rectangle of the dialog
     * container. It returns false so the touch is not consumed. contentContainer is assigned in
     * setupViews, so this relies on setupViews having run first.
     */
    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        Rect dialogRect = new Rect();
        contentContainer.getGlobalVisibleRect(dialogRect);
        boolean onDialog = dialogRect.contains((int) event.getX(), (int) event.getY());
        Logger2.debug("touch is on dialog? =" + onDialog);
        if (!onDialog) {
            finish();
        }
        return false;
    }

    /**
     * Reads layoutId, the texts and the listeners at call time, so subclasses must assign them
     * before calling this.
     */
    protected void setupViews() {
        setContentView(layoutId);
        ((InterceptableRelativeLayout) findViewById(R.id.base_layout)).setTouchInterceptor(this);
        contentContainer = (ViewGroup) findViewById(R.id.date_picker_dialog);

        // With no title, the title row, the title view and the divider are all hidden. Each is
        // null-checked because a given layout may not contain all three.
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(com.obnevio.evertask.R.id.title);
            titleView.setText(title);
        } else {
            View v;
            v = findViewById(R.id.title_layout);
            if (v != null) {
                v.setVisibility(View.GONE);
            }

            v = findViewById(com.obnevio.evertask.R.id.title);
            if (v != null) {
                v.setVisibility(View.GONE);
            }

            v = findViewById(R.id.title_divider);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(null)) {
            final TextView messageTextView = ((TextView) findViewById(R.id.message));
            messageTextView.setText(null);
        }

        // A button is shown only when its text is non-empty. The listener field is attached as it
        // stands, so a null listener leaves the button with no click action.
        positiveButton = (Button) findViewById(R.id.positiveButton);
        if (positiveButton != null) {
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(positiveListener);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }

        negativeButton = (Button) findViewById(R.id.negativeButton);
        if (negativeButton != null) {
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeListener);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every resume, not only on first creation, so returning to the dialog records another
     * event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.getInstance().recordLoginEvent(getAccount());
    }
}
