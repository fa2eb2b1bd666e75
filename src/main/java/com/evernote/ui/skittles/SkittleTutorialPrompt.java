package com.evernote.ui.skittles;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.ui.helper.DisplayUtils;

/**
 * A tutorial prompt over the screen that points the user at one quick-note button: a label near
 * the bottom of the window. It goes away when dismissed or after its time runs out.
 */
public class SkittleTutorialPrompt {

    private final Activity activity;
    private final NoteType noteType;
    private final TextView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showing;

    private SkittleTutorialPrompt(Activity activity, NoteType noteType, @StringRes int label) {
        this.activity = activity;
        this.noteType = noteType;
        view = new TextView(activity);
        view.setText(label != 0 ? label : noteType.getText());
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        int pad = DisplayUtils.dpToPx(12f);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Shows the prompt for that note type with the label text, offset by (x, y) px from the bottom
     * centre, for timeoutSeconds (0: until dismissed).
     */
    public static SkittleTutorialPrompt show(Activity activity, NoteType noteType, int x, int y, boolean animate,
                                             @StringRes int label, long timeoutSeconds, boolean dismissOnTouch) {
        SkittleTutorialPrompt prompt = new SkittleTutorialPrompt(activity, noteType, label);
        prompt.attach(x, y, animate);
        if (dismissOnTouch) {
            prompt.view.setOnClickListener(v -> prompt.dismiss(true, true));
        }
        if (timeoutSeconds > 0) {
            prompt.handler.postDelayed(() -> prompt.dismiss(true, false), timeoutSeconds * 1000L);
        }
        return prompt;
    }

    private void attach(int x, int y, boolean animate) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = DisplayUtils.dpToPx(96f) + y;
        lp.leftMargin = x;
        content.addView(view, lp);
        showing = true;
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200L).start();
        }
    }

    public NoteType getNoteType() {
        return noteType;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    /** Removes the prompt (fading out when animate); userAction tells whether the user closed it. */
    public void dismiss(boolean animate, boolean userAction) {
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacksAndMessages(null);
        Runnable remove = () -> {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        };
        if (animate) {
            view.animate().alpha(0f).setDuration(200L).withEndAction(remove).start();
        } else {
            remove.run();
        }
    }
}
