/*
 * onTouch places the ring and shows it in white. onFocus(true) turns it green and schedules the
 * fade, and the fade's end hides it. mShowing gates both drawing and onFocus. A new tap cancels
 * any pending or running fade, so the ring restarts at full alpha.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Draws the focus ring where the user tapped the preview: white while focusing, green once focus completed, and
 * fades it out afterwards.
 */
public class AutoFocusView extends View {

    /**
     * The dp values are turned into pixels in the constructor; at density 2 the ring is 64 px in
     * radius with a 4 px stroke.
     */
    private static final float RADIUS_DP = 32f;
    private static final long HIDE_DELAY_MS = 800L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    /**
     * -1 means no tap yet, and onDraw draws nothing until both coordinates are non-negative.
     */
    private float mX = -1;
    private float mY = -1;
    private boolean mShowing;

    /**
     * The end action clears mShowing, so later focus results are ignored. The view's alpha stays 0
     * until the next onTouch sets it back to 1.
     */
    private final Runnable mHideRunnable = () -> animate().alpha(0f).setDuration(200L).withEndAction(() -> {
        mShowing = false;
        invalidate();
    }).start();

    public AutoFocusView(Context context) {
        this(context, null);
    }

    public AutoFocusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f * density);
    }

    /** Shows the ring at the tapped point (view coordinates). */
    public void onTouch(float x, float y) {
        // Cancelling both steps keeps an earlier fade's end action from hiding the new ring.
        removeCallbacks(mHideRunnable);
        animate().cancel();
        mX = x;
        mY = y;
        mShowing = true;
        mPaint.setColor(Color.WHITE);
        setAlpha(1f);
        invalidate();
    }

    /** Marks the focus result; once complete the ring turns green and fades out. */
    public void onFocus(boolean complete) {
        // Focus results with no ring shown, either before any tap or after the fade, change
        // nothing.
        if (!mShowing) {
            return;
        }
        // An incomplete result leaves the white ring up with no hide scheduled; it stays until the
        // next tap or a completed focus.
        if (complete) {
            mPaint.setColor(Color.GREEN);
            invalidate();
            removeCallbacks(mHideRunnable);
            postDelayed(mHideRunnable, HIDE_DELAY_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowing && mX >= 0 && mY >= 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending hide stops it from running after the view left the window.
        removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }
}
