// Stand-in for ViewTooltip (com.github.florent37.viewtooltip): shows a text bubble with an arrow
// next to a view, laid over the activity's window.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builder of a tooltip for one target view: set its text and looks, then {@link #show()} adds the
 * bubble to the window's decor view once the target has been laid out.
 */
public class ViewTooltip {

    public enum Position {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final Activity activity;
    private final View target;
    private final TooltipView tooltipView;
    private boolean autoHide;
    private long duration;

    private ViewTooltip(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
        this.tooltipView = new TooltipView(activity);
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip position(Position position) {
        tooltipView.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        tooltipView.textView.setText(text);
        return this;
    }

    public ViewTooltip textColor(int color) {
        tooltipView.textView.setTextColor(color);
        return this;
    }

    /** The bubble's colour. */
    public ViewTooltip color(int color) {
        tooltipView.bubblePaint.setColor(color);
        return this;
    }

    /** Corner radius of the bubble, in pixels. */
    public ViewTooltip corner(int corner) {
        tooltipView.corner = corner;
        return this;
    }

    /** With autoHide, the tooltip closes by itself {@code duration} ms after it appears. */
    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    /** Adds the tooltip beside the target (after the target's next layout pass) and returns it. */
    public TooltipView show() {
        target.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || tooltipView.closed) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                tooltipView.attach(decor, target);
                if (autoHide) {
                    tooltipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tooltipView.close();
                        }
                    }, duration);
                }
            }
        });
        return tooltipView;
    }

    /** The bubble: a text view inside a rounded shape whose arrow points at the target. */
    public static class TooltipView extends FrameLayout {

        private final TextView textView;
        private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private final int arrowSize;
        private final int margin;
        private Position position = Position.BOTTOM;
        private int corner = 30;
        private float arrowCenter;
        private boolean closed;

        TooltipView(Context context) {
            super(context);
            setWillNotDraw(false);
            float density = context.getResources().getDisplayMetrics().density;
            arrowSize = Math.round(8 * density);
            margin = Math.round(8 * density);
            int padding = Math.round(10 * density);
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(padding, padding, padding, padding);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            bubblePaint.setColor(0xFF1F7C82);
            bubblePaint.setStyle(Paint.Style.FILL);
        }

        void attach(ViewGroup decor, View target) {
            switch (position) {
                case TOP: setPadding(0, 0, 0, arrowSize); break;
                case LEFT: setPadding(0, 0, arrowSize, 0); break;
                case RIGHT: setPadding(arrowSize, 0, 0, 0); break;
                case BOTTOM:
                default: setPadding(0, arrowSize, 0, 0); break;
            }
            int decorWidth = decor.getWidth();
            int decorHeight = decor.getHeight();
            measure(MeasureSpec.makeMeasureSpec(Math.max(0, decorWidth - 2 * margin), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, decorHeight), MeasureSpec.AT_MOST));
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int[] targetLocation = new int[2];
            int[] decorLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            decor.getLocationInWindow(decorLocation);
            int targetLeft = targetLocation[0] - decorLocation[0];
            int targetTop = targetLocation[1] - decorLocation[1];
            int targetCenterX = targetLeft + target.getWidth() / 2;
            int targetCenterY = targetTop + target.getHeight() / 2;

            int left;
            int top;
            switch (position) {
                case TOP:
                    left = clamp(targetCenterX - width / 2, margin, decorWidth - width - margin);
                    top = targetTop - height;
                    arrowCenter = targetCenterX - left;
                    break;
                case LEFT:
                    left = targetLeft - width;
                    top = clamp(targetCenterY - height / 2, margin, decorHeight - height - margin);
                    arrowCenter = targetCenterY - top;
                    break;
                case RIGHT:
                    left = targetLeft + target.getWidth();
                    top = clamp(targetCenterY - height / 2, margin, decorHeight - height - margin);
                    arrowCenter = targetCenterY - top;
                    break;
                case BOTTOM:
                default:
                    left = clamp(targetCenterX - width / 2, margin, decorWidth - width - margin);
                    top = targetTop + target.getHeight();
                    arrowCenter = targetCenterX - left;
                    break;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
            params.leftMargin = left;
            params.topMargin = top;
            decor.addView(this, params);
            setAlpha(0f);
            animate().alpha(1f).setDuration(200L).start();
        }

        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(value, Math.max(min, max)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float a = arrowSize;
            path.reset();
            switch (position) {
                case TOP:
                    rect.set(0, 0, w, h - a);
                    path.moveTo(arrowCenter - a, h - a);
                    path.lineTo(arrowCenter, h);
                    path.lineTo(arrowCenter + a, h - a);
                    break;
                case LEFT:
                    rect.set(0, 0, w - a, h);
                    path.moveTo(w - a, arrowCenter - a);
                    path.lineTo(w, arrowCenter);
                    path.lineTo(w - a, arrowCenter + a);
                    break;
                case RIGHT:
                    rect.set(a, 0, w, h);
                    path.moveTo(a, arrowCenter - a);
                    path.lineTo(0, arrowCenter);
                    path.lineTo(a, arrowCenter + a);
                    break;
                case BOTTOM:
                default:
                    rect.set(0, a, w, h);
                    path.moveTo(arrowCenter - a, a);
                    path.lineTo(arrowCenter, 0);
                    path.lineTo(arrowCenter + a, a);
                    break;
            }
            path.close();
            float radius = Math.min(corner, Math.min(rect.width(), rect.height()) / 2f);
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.drawPath(path, bubblePaint);
        }

        /** Fades the tooltip out and removes it from the window. */
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (getParent() == null) {
                return;
            }
            animate().alpha(0f).setDuration(200L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        parent.removeView(TooltipView.this);
                    }
                }
            }).start();
        }
    }
}
