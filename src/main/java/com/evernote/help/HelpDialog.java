/*
 * Builds a full-screen translucent dialog entirely in code. A RectSpotlightView fills the root and
 * dims everything except the registered targets, and a column holding a title and a message in
 * white text sits at the bottom on top of it. Tapping anywhere cancels the dialog.
 */
package com.evernote.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen help overlay: dims the screen, leaves the spotlighted views visible, and shows a
 * title and a message; a tap anywhere dismisses it.
 */
public class HelpDialog extends Dialog {

    /** Click handler of the buttons of a help dialog. */
    public abstract static class DialogClickListener implements DialogInterface.OnClickListener {
    }

    private final RectSpotlightView spotlight;
    private final TextView title;
    private final TextView message;

    public HelpDialog(Context context) {
        // The translucent full-screen theme lets the screen behind show through the spotlight's
        // holes and its partly transparent dim layer.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        spotlight = new RectSpotlightView(context);
        root.addView(spotlight, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels using the screen density; for example, density 2.0 gives 48 px
        // on every side.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        texts.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(20);
        message = new TextView(context);
        message.setTextColor(0xFFFFFFFF);
        message.setTextSize(16);
        texts.addView(title);
        texts.addView(message);
        // Added after the spotlight, so the text is drawn over the dim layer; bottom gravity keeps
        // it at the foot of the screen.
        root.addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The whole root is clickable, so a tap anywhere, holes included, cancels and closes the
        // dialog.
        root.setOnClickListener(v -> cancel());
        setContentView(root);
        setCancelable(true);
    }

    /** Leaves the target view uncovered. */
    public void addSpotlightView(RectSpotlightView.ViewTarget target) {
        spotlight.addTarget(target);
    }

    /**
     * The window has no title bar (FEATURE_NO_TITLE), so both setTitle overloads write into this
     * dialog's own title view.
     */
    @Override
    public void setTitle(int titleId) {
        title.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setMessageText(int messageId) {
        message.setText(messageId);
    }

    public void setMessageText(CharSequence text) {
        message.setText(text);
    }
}
