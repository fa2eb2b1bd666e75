/*
 * Draws a bitmap stretched into its padded bounds and cross-fades to a new bitmap when the new one
 * has the same aspect ratio. setBitmap starts an ObjectAnimator on the "progress" property from 0
 * to 1 over 100 ms. While it runs, onDraw paints the old bitmap and then the new one at alpha
 * progress*255. When the fade ends, the new bitmap replaces the old one without animation.
 * setViewSize supplies a preferred size that onMeasure uses whenever it fits the parent, and the
 * nested Divider adds a 1 dp gap after every list item except the last.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;

import preview.ScreenSizeHelper;

public class TrayItemView extends View {

    /**
     * The running cross-fade animator, cleared in its end action.
     */
    protected ObjectAnimator mAnimator;
    /**
     * Bitmap currently shown. mBitmap2 is the incoming bitmap, non-null only during a cross-fade.
     */
    protected Bitmap mBitmap1;
    protected Bitmap mBitmap2;
    protected Rect mDestinationRect;
    protected Paint mPaint;
    /**
     * Opacity of mBitmap2, from 0 to 1.
     */
    protected float mProgress;
    protected Rect mSourceRect1;
    protected Rect mSourceRect2;

    /**
     * Preferred size, 0 until setViewSize is called.
     */
    protected int mTargetHeight;
    protected int mTargetWidth;

    public TrayItemView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public TrayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public TrayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public TrayItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (isInEditMode()) {
            Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.amsc_fle_business_card_landscape);
            setBitmap(placeholder);
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSourceRect1 = new Rect();
        mSourceRect2 = new Rect();
    }

    /**
     * ObjectAnimator finds getProgress and setProgress by name through reflection, so both must
     * survive code shrinking.
     */
    @Keep
    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mDestinationRect stays null until the first onSizeChanged, so nothing is drawn before
        // layout.
        if (mBitmap1 != null && mDestinationRect != null) {
            canvas.drawBitmap(mBitmap1, mSourceRect1, mDestinationRect, null);
            if (mBitmap2 != null) {
                // For example, progress 0.5 gives Math.round(127.5) = 128.
                mPaint.setAlpha(Math.round(mProgress * 255));
                canvas.drawBitmap(mBitmap2, mSourceRect2, mDestinationRect, mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (parentWidth == 0) {
            // width not given, use the target width
            parentWidth = mTargetWidth;
        }

        if (parentHeight == 0) {
            // height not given, use the target height
            parentHeight = mTargetHeight;
        }

        if (mTargetWidth <= parentWidth && mTargetHeight <= parentHeight && mTargetWidth > 0 && mTargetHeight > 0) {
            setMeasuredDimension(mTargetWidth, mTargetHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mDestinationRect == null) {
            mDestinationRect = new Rect();
        }
        // Both bitmaps are stretched into this padded rect, and the source rects cover each whole
        // bitmap.
        mDestinationRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    @Keep
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setViewSize(int width, int height) {
        // Skips relayout when the size is unchanged.
        if (width == mTargetWidth && height == mTargetHeight) {
            return;
        }

        mTargetWidth = width;
        mTargetHeight = height;
        requestLayout();
    }

    private void setBitmap(@Nullable final Bitmap bitmap, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Any running fade is cancelled, and progress restarts at 0 so the new fade begins with
        // the incoming bitmap fully transparent.
        mProgress = 0f;

        // allow the animation only if both bitmaps have the same ratio
        animate = animate && mBitmap1 != null && bitmap != null;
        // The && short-circuit keeps null bitmaps away from getWidth. Ratios are truncated to
        // hundredths: 4000x3000 and 800x600 both give 133, but 1920x1080 gives 177 and is swapped
        // without a fade.
        animate = animate && (int) ((float) mBitmap1.getWidth() / mBitmap1.getHeight() * 100f) ==
                (int) ((float) bitmap.getWidth() / bitmap.getHeight() * 100f);

        if (animate) {
            mBitmap2 = bitmap;
            mSourceRect2.set(0, 0, mBitmap2.getWidth(), mBitmap2.getHeight());

            // With a single value the animator starts from the current getProgress, which is 0
            // here, and ends at 1.
            mAnimator = ObjectAnimator.ofFloat(this, "progress", 1f);
            mAnimator.setDuration(100);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorCompat.withEndAction(mAnimator, new AnimatorCompat.EndAction() {
                @Override
                public void run(boolean canceled) {
                    // Promotes the incoming bitmap through the non-animated branch, which makes it
                    // mBitmap1, clears mBitmap2 and redraws.
                    mAnimator = null;
                    setBitmap(mBitmap2, false);
                }
            })
                    .start();

        } else {
            mBitmap2 = null;
            mBitmap1 = bitmap;
            if (mBitmap1 != null) {
                mSourceRect1.set(0, 0, mBitmap1.getWidth(), mBitmap1.getHeight());
            }
            invalidate();
        }
    }

    public static class Divider extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The last adapter position gets no offset. Other items get 1 dp to the right in
            // landscape and below in portrait.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                int size = ViewUtil.dpToPixels(view.getContext(), 1);
                if (!ScreenSizeHelper.isDisplayPortrait()) {
                    outRect.right = size;
                } else {
                    outRect.bottom = size;
                }
            }
        }
    }
}
