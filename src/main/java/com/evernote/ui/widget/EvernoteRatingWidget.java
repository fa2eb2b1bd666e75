/*
 * Hosts a platform RatingBar and keeps its own integer copy of the rating. Each bar change, from a
 * user or from setRating, is rounded and stored, and the listener hears only real changes.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * A five-star rating control (whole stars) that tells its listener the old and the new rating.
 */
public class EvernoteRatingWidget extends FrameLayout implements RatingBar.OnRatingBarChangeListener {

    public interface RatingChangeListener {
        void onRatingChanged(EvernoteRatingWidget widget, int lastRating, int newRating);
    }

    private final RatingBar ratingBar;
    private RatingChangeListener listener;
    /**
     * Starts at 0, so the first change reports 0 as the old rating.
     */
    private int rating;

    public EvernoteRatingWidget(Context context) {
        this(context, null);
    }

    public EvernoteRatingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvernoteRatingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of 1 keeps the bar on whole stars; the rounding below still guards float values
        // such as 2.9999.
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener(this);
        addView(ratingBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    /** The rating in whole stars, 0 when none is given. */
    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        // The bar calls onRatingChanged for changes made in code too, so this also updates the
        // field and can notify the listener.
        ratingBar.setRating(rating);
    }

    @Override
    public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
        // fromUser is ignored; setting the same value again gives no callback because old equals
        // new.
        int newRating = Math.round(value);
        int old = rating;
        rating = newRating;
        if (listener != null && old != newRating) {
            listener.onRatingChanged(this, old, newRating);
        }
    }
}
