// Stand-in for MaterialTapTargetPrompt (material tap target prompt library): a full-window overlay
// that highlights one view with a circle, shows a text beside it inside a larger coloured circle,
// and hides when the highlighted view or the area outside the coloured circle is tapped.
package uk.co.samstewart.materialtaptargetprompt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

public class MaterialTapTargetPrompt {

    /** Told when the prompt starts to hide and when it is gone. */
    public interface OnHidePromptListener {
        /**
         * @param event        the touch that hid the prompt
         * @param tappedTarget true if the highlighted view was tapped, false for a tap outside
         */
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        void onHidePromptComplete();
    }

    private static final long REVEAL_DURATION = 225L;

    private final Activity activity;
    private final PromptView view;
    private final Interpolator interpolator;
    private final OnHidePromptListener listener;
    private ValueAnimator animator;
    private boolean dismissing;

    private MaterialTapTargetPrompt(Builder builder) {
        activity = builder.activity;
        interpolator = builder.interpolator;
        listener = builder.listener;
        view = new PromptView(builder);
    }

    /** Adds the prompt over the window and reveals it. */
    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animateReveal(0f, 1f, null);
    }

    /** Hides the prompt with the reveal run backwards, then removes it. */
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        animateReveal(view.reveal, 0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                if (listener != null) {
                    listener.onHidePromptComplete();
                }
            }
        });
    }

    private void animateReveal(float from, float to, Animator.AnimatorListener endListener) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(REVEAL_DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.reveal = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        if (endListener != null) {
            animator.addListener(endListener);
        }
        animator.start();
    }

    private void onTouchedToHide(MotionEvent event, boolean tappedTarget) {
        if (dismissing) {
            return;
        }
        if (listener != null) {
            listener.onHidePrompt(event, tappedTarget);
        }
        dismiss();
    }

    /** Draws the prompt and takes every touch while it is shown. */
    private final class PromptView extends View {

        private final View target;
        private final float focalRadius;
        private final float textPadding;
        private final float maxTextWidth;
        private final CharSequence text;
        private final boolean autoDismiss;
        private final boolean captureTouchOutside;
        private final float horizontalOffset;
        private final float verticalOffset;
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint focalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int backgroundAlpha;
        private final int[] location = new int[2];
        private final int[] ownLocation = new int[2];

        private StaticLayout textLayout;
        private float targetX, targetY, circleX, circleY, circleRadius, textLeft, textTop;
        float reveal;

        PromptView(Builder builder) {
            super(builder.activity);
            target = builder.target;
            focalRadius = builder.focalRadius + builder.focalPadding;
            autoDismiss = builder.autoDismiss;
            captureTouchOutside = builder.captureTouchOutside;
            horizontalOffset = builder.horizontalOffset;
            verticalOffset = builder.verticalOffset;
            maxTextWidth = builder.maxTextWidth;
            text = builder.primaryText;
            textPadding = dp(builder.activity, 20);
            textPaint.setColor(builder.primaryTextColour);
            textPaint.setTextSize(builder.primaryTextSize);
            backgroundPaint.setColor(builder.backgroundColour);
            backgroundAlpha = Color.alpha(builder.backgroundColour);
            focalPaint.setColor(Color.WHITE);
            setClickable(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The layout is worked out only here, when this view's size changes, so a target that
            // moves later keeps its old place; the library also lays the prompt out again on
            // global layout passes.
            layoutPrompt();
        }

        private void layoutPrompt() {
            target.getLocationInWindow(location);
            getLocationInWindow(ownLocation);
            targetX = location[0] - ownLocation[0] + target.getWidth() / 2f;
            targetY = location[1] - ownLocation[1] + target.getHeight() / 2f;

            int textWidth = (int) Math.max(0, Math.min(maxTextWidth, getWidth() - 2 * textPadding));
            CharSequence shown = text == null ? "" : text;
            textLayout = new StaticLayout(shown, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            float usedWidth = 0;
            for (int i = 0; i < textLayout.getLineCount(); i++) {
                usedWidth = Math.max(usedWidth, textLayout.getLineWidth(i));
            }
            float textHeight = textLayout.getHeight();

            // text on the side of the target with more room, centred on it as far as the window allows
            boolean below = targetY < getHeight() / 2f;
            textTop = below ? targetY + focalRadius + textPadding : targetY - focalRadius - textPadding - textHeight;
            textLeft = Math.max(textPadding, Math.min(targetX - usedWidth / 2f, getWidth() - textPadding - usedWidth));
            textLeft += horizontalOffset;
            textTop += below ? verticalOffset : -verticalOffset;

            float textRight = textLeft + usedWidth;
            float textBottom = textTop + textHeight;
            circleX = (targetX + (textLeft + textRight) / 2f) / 2f;
            circleY = (targetY + (textTop + textBottom) / 2f) / 2f;
            circleRadius = distance(circleX, circleY, targetX, targetY) + focalRadius + textPadding;
            circleRadius = Math.max(circleRadius, farthestCorner(textLeft, textTop, textRight, textBottom) + textPadding);
        }

        private float farthestCorner(float left, float top, float right, float bottom) {
            return Math.max(Math.max(distance(circleX, circleY, left, top), distance(circleX, circleY, right, top)),
                    Math.max(distance(circleX, circleY, left, bottom), distance(circleX, circleY, right, bottom)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (textLayout == null) {
                return;
            }
            float r = reveal;
            // the coloured circle grows out of the target
            float cx = targetX + (circleX - targetX) * r;
            float cy = targetY + (circleY - targetY) * r;
            backgroundPaint.setAlpha((int) (backgroundAlpha * Math.min(1f, Math.max(0f, r))));
            canvas.drawCircle(cx, cy, circleRadius * r, backgroundPaint);

            focalPaint.setAlpha((int) (255 * Math.min(1f, Math.max(0f, r))));
            canvas.drawCircle(targetX, targetY, focalRadius * r, focalPaint);

            if (target.getWidth() > 0 && target.getHeight() > 0) {
                int save = canvas.save();
                canvas.translate(targetX - target.getWidth() / 2f, targetY - target.getHeight() / 2f);
                target.draw(canvas);
                canvas.restoreToCount(save);
            }

            int save = canvas.save();
            canvas.translate(textLeft, textTop);
            textPaint.setAlpha((int) (255 * Math.min(1f, Math.max(0f, r))));
            textLayout.draw(canvas);
            canvas.restoreToCount(save);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                if (distance(x, y, targetX, targetY) <= focalRadius) {
                    onTouchedToHide(event, true);
                } else if (distance(x, y, circleX, circleY) > circleRadius) {
                    if (autoDismiss) {
                        onTouchedToHide(event, false);
                    }
                    // an outside touch reaches the views below unless the prompt captures it
                    return captureTouchOutside;
                }
            }
            return true;
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Collects the prompt's settings; resource ids are read from the activity's resources. */
    public static class Builder {
        private final Activity activity;
        private View target;
        private float focalRadius;
        private int backgroundColour = Color.argb(244, 63, 81, 181);
        private int primaryTextColour = Color.WHITE;
        private float primaryTextSize;
        private CharSequence primaryText;
        private Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private float maxTextWidth;
        private OnHidePromptListener listener;
        private float focalPadding;
        private boolean autoDismiss = true;
        private boolean captureTouchOutside = true;
        private float horizontalOffset;
        private float verticalOffset;

        public Builder(Activity activity) {
            this.activity = activity;
            focalRadius = dp(activity, 44);
            primaryTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, activity.getResources().getDisplayMetrics());
            maxTextWidth = dp(activity, 280);
        }

        /** The view to highlight. */
        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setFocalRadius(@DimenRes int resId) {
            focalRadius = activity.getResources().getDimension(resId);
            return this;
        }

        /** Extra room between the target and the edge of the focal circle. */
        public Builder setFocalPadding(@DimenRes int resId) {
            focalPadding = activity.getResources().getDimension(resId);
            return this;
        }

        /** Whether a tap outside the coloured circle hides the prompt (default true). */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Whether touches outside the coloured circle stay with the prompt (default true). */
        public Builder setCaptureTouchOutside(boolean captureTouchOutside) {
            this.captureTouchOutside = captureTouchOutside;
            return this;
        }

        /** Moves the text this many pixels to the right. */
        public Builder setHorizontalOffset(int offset) {
            horizontalOffset = offset;
            return this;
        }

        /** Moves the text this many pixels further away from the target. */
        public Builder setVerticalOffset(int offset) {
            verticalOffset = offset;
            return this;
        }

        public Builder setBackgroundColourFromRes(@ColorRes int resId) {
            backgroundColour = activity.getResources().getColor(resId, activity.getTheme());
            return this;
        }

        public Builder setPrimaryTextColourFromRes(@ColorRes int resId) {
            primaryTextColour = activity.getResources().getColor(resId, activity.getTheme());
            return this;
        }

        public Builder setPrimaryTextSize(@DimenRes int resId) {
            primaryTextSize = activity.getResources().getDimension(resId);
            return this;
        }

        public Builder setPrimaryText(@StringRes int resId) {
            primaryText = activity.getString(resId);
            return this;
        }

        public Builder setAnimationInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setMaxTextWidth(@DimenRes int resId) {
            maxTextWidth = activity.getResources().getDimension(resId);
            return this;
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            this.listener = listener;
            return this;
        }

        /** The prompt, or null when no target was set. */
        public MaterialTapTargetPrompt create() {
            // Here only a missing target gives null, and a prompt with no text shows an empty
            // text; the library's create() also gives null when neither primary nor secondary text
            // was set.
            if (target == null) {
                return null;
            }
            return new MaterialTapTargetPrompt(this);
        }

        /** Creates the prompt and shows it; null (nothing shown) when no target was set. */
        public MaterialTapTargetPrompt show() {
            MaterialTapTargetPrompt prompt = create();
            if (prompt != null) {
                prompt.show();
            }
            return prompt;
        }
    }
}
