package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Shows a bitmap fitted into the view (keeping its aspect ratio), cross-fades to a new bitmap, and turns the
 * picture in steps of 90 degrees, animated or at once. An optional outline marks the picture's border.
 */
public class BitmapTransitionView extends View {

    private static final float OUTLINE_WIDTH_DP = 1f;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    @Nullable
    private Bitmap mFirstBitmap;
    @Nullable
    private Bitmap mSecondBitmap;
    private float mProgress;
    private int mTargetRotation;
    private float mCurrentRotation;
    private boolean mOutlineEnabled = true;
    private boolean mForceAnimationOnSizeChanged;
    private float mBitmapScale = 1f;

    @Nullable
    private ValueAnimator mFadeAnimator;
    @Nullable
    private ValueAnimator mRotationAnimator;

    public BitmapTransitionView(Context context) {
        this(context, null);
    }

    public BitmapTransitionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapTransitionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.LTGRAY);
        mOutlinePaint.setStrokeWidth(OUTLINE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    @Nullable
    public Bitmap getFirstBitmap() {
        return mFirstBitmap;
    }

    @Nullable
    public Bitmap getSecondBitmap() {
        return mSecondBitmap;
    }

    /** Shows the bitmap at once, ending any cross-fade. */
    public void setFirstBitmap(@Nullable Bitmap bitmap) {
        cancelFade();
        mFirstBitmap = bitmap;
        mSecondBitmap = null;
        mProgress = 0f;
        invalidate();
    }

    public void animateTo(@Nullable Bitmap bitmap, long durationMs) {
        cancelFade();
        if (mFirstBitmap == null || durationMs <= 0 || (bitmap == mFirstBitmap && !mForceAnimationOnSizeChanged)) {
            setFirstBitmap(bitmap);
            return;
        }
        mForceAnimationOnSizeChanged = false;
        mSecondBitmap = bitmap;
        mProgress = 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            if (mProgress >= 1f) {
                mFirstBitmap = mSecondBitmap;
                mSecondBitmap = null;
                mProgress = 0f;
            }
            invalidate();
        });
        mFadeAnimator = animator;
        animator.start();
    }

    public void animateTo(@Nullable Bitmap bitmap, long durationMs, boolean noBorder) {
        setOutlineEnabled(!noBorder);
        animateTo(bitmap, durationMs);
    }

    /** Turns the picture to the given clockwise rotation in degrees. */
    public void rotate(int degrees, boolean animate) {
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
            mRotationAnimator = null;
        }
        int target = ((degrees % 360) + 360) % 360;
        float from = mCurrentRotation;
        mTargetRotation = target;
        if (!animate) {
            mCurrentRotation = target;
            invalidate();
            return;
        }
        float to = target;
        // turn the short way round
        if (to - from > 180f) {
            to -= 360f;
        } else if (from - to > 180f) {
            to += 360f;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(250L);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            mCurrentRotation = a.getAnimatedFraction() >= 1f ? mTargetRotation : value;
            invalidate();
        });
        mRotationAnimator = animator;
        animator.start();
    }

    /** Turns the picture a further 90 degrees clockwise. */
    public void rotateToNext(boolean animate) {
        rotate(mTargetRotation + 90, animate);
    }

    public void setOutlineEnabled(boolean enabled) {
        mOutlineEnabled = enabled;
        invalidate();
    }

    /** Makes the next {@link #animateTo} animate even if the new bitmap has the same size. */
    public void setForceAnimationOnSizeChanged(boolean force) {
        mForceAnimationOnSizeChanged = force;
    }

    /** @return the part (0..1) of the view's fitted size that the bitmap is drawn with */
    public float getBitmapScale() {
        return mBitmapScale;
    }

    /** Draws the bitmap at the given part (0..1) of the size that fits the view. */
    public void setBitmapScale(float scale) {
        mBitmapScale = Math.max(0f, Math.min(1f, scale));
        invalidate();
    }

    /** @return the width the first bitmap is drawn with, as the view is turned now */
    public int getFirstBitmapWidth() {
        if (mFirstBitmap == null) {
            return 0;
        }
        fitRect(mFirstBitmap, mRect);
        return Math.round(isSideways() ? mRect.height() : mRect.width());
    }

    /** @return the height the first bitmap is drawn with, as the view is turned now */
    public int getFirstBitmapHeight() {
        if (mFirstBitmap == null) {
            return 0;
        }
        fitRect(mFirstBitmap, mRect);
        return Math.round(isSideways() ? mRect.width() : mRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.rotate(mCurrentRotation, getWidth() / 2f, getHeight() / 2f);
        if (mFirstBitmap != null) {
            drawBitmap(canvas, mFirstBitmap, 1f - mProgress);
        }
        if (mSecondBitmap != null) {
            drawBitmap(canvas, mSecondBitmap, mProgress);
        }
        canvas.restore();
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float alpha) {
        fitRect(bitmap, mRect);
        mBitmapPaint.setAlpha(Math.round(255 * alpha));
        canvas.drawBitmap(bitmap, null, mRect, mBitmapPaint);
        if (mOutlineEnabled) {
            mOutlinePaint.setAlpha(Math.round(255 * alpha));
            canvas.drawRect(mRect, mOutlinePaint);
        }
    }

    /** The rectangle, centred in the view, that the bitmap fills when fitted in with its aspect ratio. */
    private void fitRect(Bitmap bitmap, RectF out) {
        float viewW = getWidth();
        float viewH = getHeight();
        if (isSideways()) {
            float tmp = viewW;
            viewW = viewH;
            viewH = tmp;
        }
        float scale = Math.min(viewW / Math.max(1, bitmap.getWidth()), viewH / Math.max(1, bitmap.getHeight())) * mBitmapScale;
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        out.set(left, top, left + w, top + h);
    }

    private boolean isSideways() {
        return mTargetRotation % 180 != 0;
    }

    private void cancelFade() {
        if (mFadeAnimator != null) {
            ValueAnimator animator = mFadeAnimator;
            mFadeAnimator = null;
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mFadeAnimator != null) {
            ValueAnimator fade = mFadeAnimator;
            mFadeAnimator = null;
            fade.end();
        }
        if (mRotationAnimator != null) {
            mRotationAnimator.end();
            mRotationAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
