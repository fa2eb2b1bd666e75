package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;


/**
 * {@link TextChangeAnimator} encapsulates the logic for an animation that changes the text
 * in the given {@link TextView} if necessary, while applying the proper animation.
 */
class TextChangeAnimator {
    /**
     * Shared by both halves of the animation, where the old text slides out and the new text
     * slides in.
     */
    protected final Interpolator interpolator = new DecelerateInterpolator(2f);
    protected final TextView textView;
    protected final int animDuration;
    private final int minUpdateIntervalMillis;
    private final int translationDistance;
    private LabelFormatter formatter;
    private long lastUpdateTime = 0;

    private CalendarDay currentDay = null;

    /**
     * Construct a TextChangeAnimator
     *
     * @param t The TextView to animate
     */
    public TextChangeAnimator(TextView t) {
        this.textView = t;
        Resources r = t.getResources();
        // Updates that arrive closer together than this are applied without animation.
        minUpdateIntervalMillis = 400;
        // Each of the two animation phases lasts half the platform short animation time, so the
        // whole change takes about one short animation.
        animDuration = r.getInteger(android.R.integer.config_shortAnimTime) / 2;
        translationDistance = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
    }

    private void updateText(long nowMillis, CalendarDay date, boolean animate) {

        // Cancels any running change and resets the view, so a new update never starts from a
        // half-faded or shifted state.
        textView.animate().cancel();
        textView.setTranslationY(0);
        textView.setAlpha(1);
        lastUpdateTime = nowMillis;

        // The formatter must be set before the first update, because nothing here checks it for
        // null.
        final CharSequence text = this.formatter.format(date);

        if (!animate) {
            textView.setText(text);
        } else {
            // The text moves one way when going back in time and the other way when going forward.
            // currentDay must be non-null on this path.
            final int sign = currentDay.isAfter(date) ? 1 : -1;
            final int translation = sign * translationDistance;

            textView.animate()
                    .translationY(-1 * translation)
                    .alpha(0)
                    .setDuration(animDuration)
                    .setInterpolator(interpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled fade-out leaves the view fully visible in place, so the
                            // following non-animated set shows cleanly.
                            textView.setTranslationY(0);
                            textView.setAlpha(1);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The text is swapped only after the fade-out ends. The view then
                            // jumps to the opposite side and animates back to 0.
                            textView.setText(text);
                            textView.setTranslationY(translation);
                            textView.animate()
                                    .translationY(0)
                                    .alpha(1)
                                    .setDuration(animDuration)
                                    .setInterpolator(interpolator)
                                    .setListener(new AnimatorListenerAdapter() {})
                                    .start();

                        }
                    })
                    .start();
        }

        currentDay = date;

    }

    /**
     * Update the text being displayed, animating the text to the new date if necessary
     *
     * @param date Selected date
     */
    public void update(CalendarDay date) {

        final long now = System.currentTimeMillis();

        // A null date is ignored and keeps the current text.
        if (date == null) {
            return;
        } else if (TextUtils.isEmpty(textView.getText()) || now - lastUpdateTime < minUpdateIntervalMillis) {
            updateText(now, date, false);
        }

        if (date.equals(currentDay)) {
            return;
        }

        updateText(now, date, true);

    }

    /**
     * Sets the current day being displayed. Does not affect other parts of the object
     *
     * @param date Selected date
     */
    public void setCurrentDay(CalendarDay date) {
        this.currentDay = date;
    }

    /**
     * Sets the formatter used in updating text
     *
     * @param formatter label formatter
     */
    public void setFormatter(LabelFormatter formatter) {
        this.formatter = formatter;
    }
}
