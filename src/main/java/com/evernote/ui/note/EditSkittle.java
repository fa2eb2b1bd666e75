/*
 * A sliding floating control for a note that shows either an edit button or a lock button. Callers
 * set Runnables for the two taps and switch modes with setLocked, setEditing and hide, each of
 * which changes the views inside ThreadUtils.runOnUiThread. A tap on the lock with no lock
 * Runnable shows a read-only toast at most once per LOCK_TOAST_INTERVAL. The edit label acts as a
 * hint: it shows until the first edit tap marks the NOTE_EDIT tutorial feature as used.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.help.TutorialCards;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.concurrent.TimeUnit;

import logging.Logger2;

public class EditSkittle extends SlideOutLayout {
    protected static final Logger2 LOGGER = new Logger2(EditSkittle.class.getSimpleName(), null);
    /**
     * Filled in onFinishInflate and null before that, which is why the Runnables below check the
     * views before touching them.
     */
    protected View editSkittleView;
    protected View editSkittleLabel;
    protected View lockSkittle;
    protected Runnable editClickListener;
    protected Runnable lockClickListener;
    //if lockClickListener is null default toast is shown
    @StringRes
    protected int readOnlyMessageRes = R.string.viewonly_note_msg;
    protected static final long LOCK_TOAST_INTERVAL = TimeUnit.SECONDS.toMillis(10);

    /**
     * Long.MIN_VALUE makes the first lock tap always pass the interval test, since any uptime
     * minus ten seconds is greater.
     */
    protected long lastLockToastTime = Long.MIN_VALUE;

    public EditSkittle(Context context) {
        super(context);
    }

    public EditSkittle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSkittle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setSlideOutDirection(Direction.DOWN);

        // The layout must hold edit_skittle and lock_skittle, because both get listeners at once
        // and a missing one throws NullPointerException; the label view is optional.
        editSkittleView = findViewById(R.id.edit_skittle);
        editSkittleLabel = findViewById(R.id.edit_skittle_label);
        lockSkittle = findViewById(R.id.lock_skittle);

        editSkittleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editSkittleLabel != null) {
                    if (editSkittleLabel.getVisibility() == View.VISIBLE) {
                        // The first tap hides the hint and records NOTE_EDIT as used, so later
                        // setLocked(false) calls keep it hidden.
                        editSkittleLabel.setVisibility(View.GONE);
                        TutorialCards.updateFeatureUsed(getContext(), TutorialCards.TutorialFeature.NOTE_EDIT, true);
                    }
                }
                if (editClickListener != null) {
                    editClickListener.run();
                }
            }
        });

        lockSkittle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (lockClickListener != null) {
                    lockClickListener.run();
                } else {
                    final long now = SystemClock.uptimeMillis();

                    // Example: taps at 5,000 and 12,000 ms. The first shows a toast, because
                    // -5,000 is above Long.MIN_VALUE. The second does not, because 5,000 is not
                    // below 2,000. A tap at 15,001 shows one again.
                    if (lastLockToastTime < now - LOCK_TOAST_INTERVAL) {
                        lastLockToastTime = now;
                        ToastUtils.showMessageWithGravity(readOnlyMessageRes, Toast.LENGTH_LONG, 0);
                    }
                }
                // This runs after either branch, so every lock tap also calls slideOut(true).
                slideOut(true);
            }
        });
    }

    public void setEditClickListener(Runnable editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setLockClickListener(Runnable lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setReadOnlyMessage(@StringRes int readOnlyMessageRes) {
        this.readOnlyMessageRes = readOnlyMessageRes;
    }

    public void hide() {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Before inflation finishes the views are null; the call then only logs and
                // changes nothing.
                if (editSkittleView == null || lockSkittle == null || editSkittleLabel == null) {
                    LOGGER.warn("hide - some (or all) UI elements are null; aborting", null);

                    return;
                }

                editSkittleView.setVisibility(View.GONE);
                lockSkittle.setVisibility(View.GONE);
                editSkittleLabel.setVisibility(View.GONE);
            }
        });
    }

    public void setLocked(final boolean locked) {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (editSkittleView == null || lockSkittle == null || editSkittleLabel == null) {
                    LOGGER.warn("hide - some (or all) UI elements are null; aborting", null);

                    return;
                }

                // Locked shows only the lock button; unlocked shows the edit button, and shows the
                // hint only while NOTE_EDIT is unused.
                if (locked) {
                    editSkittleView.setVisibility(View.GONE);
                    lockSkittle.setVisibility(View.VISIBLE);
                } else {
                    editSkittleView.setVisibility(View.VISIBLE);
                    lockSkittle.setVisibility(View.GONE);

                    final boolean used = TutorialCards.isFeatureUsed(getContext(), TutorialCards.TutorialFeature.NOTE_EDIT);
                    editSkittleLabel.setVisibility(used ? View.GONE : View.VISIBLE);
                }

                // Both branches end with slideOut(false), while the tap handlers use
                // slideOut(true).
                slideOut(false);
            }
        });
    }

    /**
     * While the note is being edited the skittle slides away; when editing ends the edit button
     * (not the lock) slides back in view.
     */
    public void setEditing(final boolean editing) {
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (editing) {
                    slideIn(true);
                    return;
                }
                // When the views exist, the edit button is shown and the lock is hidden, even
                // after setLocked(true); the label is left as it is, and the slide happens either
                // way.
                if (editSkittleView != null && lockSkittle != null) {
                    editSkittleView.setVisibility(View.VISIBLE);
                    lockSkittle.setVisibility(View.GONE);
                }
                slideOut(true);
            }
        });
    }
}
