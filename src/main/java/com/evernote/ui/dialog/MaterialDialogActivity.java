/*
 * Base activity for material-style dialogs, built lazily around one layout inflated once by
 * ensureLayout. The text setters call ensureLayout first, so subclasses can set the title, message
 * and buttons at any point after onCreate. Three actions end the dialog through dismiss: a touch
 * outside the dialog container, the back key, and the DismissClickListener. Before finishing,
 * dismiss marks the subclass's card category as dismissed. Subclasses choose the layout by
 * overriding getLayoutId.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Base activity for material-style dialogs.
 */
public abstract class MaterialDialogActivity
        extends LockableActivity
        implements TouchInterceptor {

    protected static final Logger2 LOG = Logger2.getLogger(MaterialDialogActivity.class);

    /**
     * A ready-made click listener for buttons that should close the dialog the same way as the
     * back key.
     */
    public class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    protected InterceptableRelativeLayout baseLayout = null;
    protected ViewGroup dialogContainer = null;
    protected ScrollView scrollView = null;

    /**
     * A touch outside the container's visible rectangle dismisses the dialog. Returning false
     * leaves the touch unconsumed either way.
     */
    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        Rect dialogRect = new Rect();
        dialogContainer.getGlobalVisibleRect(dialogRect);
        boolean onDialog = dialogRect.contains((int) event.getX(), (int) event.getY());
        if (!onDialog) {
            dismiss();
        }
        return false;
    }

    /**
     * A null category skips the message-state update but still finishes. This lets dialogs that
     * are not tied to a card reuse this path.
     */
    protected void dismiss() {
        MessageTypes.CardCategory category = getCardCategory();
        if (category != null) {
            MessageManager.getInstance().setState(category, MessageTypes.CardState.DISMISSED);
        }
        finish();
    }

    /**
     * baseLayout doubles as the "already inflated" flag, so repeated calls do nothing once the
     * content view exists.
     */
    protected void ensureLayout() {
        if (baseLayout != null) {
            return;
        }

        setContentView(getLayoutId());
        baseLayout = (InterceptableRelativeLayout) findViewById(R.id.base_layout);
        baseLayout.setTouchInterceptor(this);
        dialogContainer = (ViewGroup) findViewById(R.id.date_picker_dialog);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    /**
     * Clearing baseLayout forces ensureLayout to call setContentView again and look up every view
     * afresh.
     */
    protected void resetLayout() {
        baseLayout = null;
        dialogContainer = null;
        ensureLayout();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureLayout();
    }

    public abstract MessageTypes.CardCategory getCardCategory();

    /**
     * The message overloads all go through setTextForId, so they also inflate the layout if needed
     * and make the message view visible.
     */
    protected TextView setMessage(int stringResId) {
        return setMessage(getString(stringResId));
    }

    protected TextView setMessage(CharSequence text) {
        return (TextView) setTextForId(R.id.message, text);
    }

    /**
     * With linkify set, link spans in the text become clickable through LinkMovementMethod.
     * Without it, links render but do not respond to taps.
     */
    protected TextView setMessage(CharSequence text, boolean linkify) {
        final TextView tv = (TextView) setTextForId(R.id.message, text);
        if (linkify) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return tv;
    }

    /**
     * The highlighted form is built only when both the prefix and the resource text are non-empty.
     * Otherwise the message shows the prefix alone, and it is empty if the prefix is.
     */
    public TextView setHighlightedMessage(String prefix, int textId, TextStyleSpan firstSpan, TextStyleSpan secondSpan) {
        String text = getString(textId);

        if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(text)) {
            return (TextView) setTextForId(R.id.message, NullSafeStrings.buildHighlightedText(prefix, text, firstSpan, secondSpan));
        } else {
            return (TextView) setTextForId(R.id.message, prefix);
        }
    }

    protected void setNegativeButton(int stringResId, View.OnClickListener listener) {
        setTextForId(R.id.negative_button, getString(stringResId));
        findViewById(R.id.negative_button).setOnClickListener(listener);
    }

    /**
     * The argument is in dp and is converted to pixels, then applied equally on all four sides.
     * For example, 16 becomes DisplayUtils.dpToPx(16) pixels per side.
     */
    protected void setScrollPadding(int padding) {
        padding = DisplayUtils.dpToPx(padding);
        scrollView.setPadding(padding, padding, padding, padding);
    }

    protected void setPositiveButton(int stringResId, View.OnClickListener listener) {
        setTextForId(R.id.positive_button, getString(stringResId));
        findViewById(R.id.positive_button).setOnClickListener(listener);
    }

    protected void setPositiveButton(CharSequence buttonText, View.OnClickListener listener) {
        setTextForId(R.id.positive_button, buttonText);
        findViewById(R.id.positive_button).setOnClickListener(listener);
    }

    /**
     * Hook for subclasses; ensureLayout inflates whatever this returns.
     */
    protected int getLayoutId() {
        return R.layout.material_dialog_layout;
    }

    protected TextView setDialogTitle(int stringResId) {
        return (TextView) setTextForId(com.obnevio.evertask.R.id.title, getString(stringResId));
    }

    protected TextView setDialogTitle(CharSequence text) {
        return (TextView) setTextForId(com.obnevio.evertask.R.id.title, text);
    }

    /**
     * Expects the id to name a TextView in the current layout. It also forces the view visible,
     * since the layout may start it hidden.
     */
    protected View setTextForId(int viewId, CharSequence text) {
        ensureLayout();
        final View view = findViewById(viewId);
        ((TextView) view).setText(text);
        view.setVisibility(View.VISIBLE);
        return view;
    }
}
