/*
 * Draws a spinning progress ring into a host view. While spinning, each draw call paints a white
 * circle and a colored arc set by one angle counter, advances the counter and posts an invalidate,
 * so the host keeps redrawing until stop clears the flag. updateBounds must be called again
 * whenever the host's size changes.
 */
package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evernote.ui.helper.AppLoggerHolder;

import logging.Logger2;

public class ProgressRing {

    private static final Logger2 LOG = new Logger2(ProgressRing.class.getSimpleName(), null);

    /**
     * Angle counter that runs from 0 to below 720; it sets both the arc's start and its length,
     * and it wraps to 0 after each full cycle.
     */
    private int sweepAngle;
    private boolean spinning;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final View hostView;

    public ProgressRing(final View host) {
        this.hostView = host;
        updateBounds(hostView.getWidth(), hostView.getHeight());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AppLoggerHolder.dpToPx(2.0f));
    }

    public void draw(final Canvas canvas) {
        if (!spinning) {
            return;
        }
        ringPaint.setColor(Color.WHITE);
        canvas.drawOval(ringBounds, ringPaint);
        // Example: a counter of 100 gives a start of 50 and a length of 60, and the arc begins at
        // -40 degrees, because subtracting 90 moves the zero point from the right side to the top.
        final int startAngle = sweepAngle / 2;
        int sweepAngle = (this.sweepAngle + 20) / 2;
        ringPaint.setColor(0xff2dbe60);
        canvas.drawArc(ringBounds, startAngle - 90, sweepAngle, false, ringPaint);

        // The step drops from 6 to 4 to 2 degrees per frame late in the cycle, so the arc grows
        // more slowly as it nears full length.
        if (this.sweepAngle < 540) {
            this.sweepAngle += 6;
        } else if (this.sweepAngle < 630) {
            this.sweepAngle += 4;
        } else {
            this.sweepAngle += 2;
        }

        if (this.sweepAngle >= 720) {
            this.sweepAngle = 0;
        }

        hostView.postInvalidate();
    }

    /**
     * called when there's change in the dimensions of the host view
     */
    public void updateBounds(final int width, final int height) {
        float ringPadding;

        if (!AppLoggerHolder.hasUniformPadding(hostView)) {
            LOG.info("onSizeChanged - padding is not uniform for mView; using default padding", null);
            ringPadding = AppLoggerHolder.dpToPx(1.0f);
        } else {
            ringPadding = hostView.getPaddingTop(); // padding is uniform
        }

        ringBounds.left = ringPadding;
        ringBounds.top = ringPadding;
        ringBounds.right = width - ringPadding;
        ringBounds.bottom = height - ringPadding;
    }

    /**
     * start the spinner
     */
    public void start() {
        this.spinning = true;
        this.sweepAngle = 0;
        hostView.postInvalidate();
    }

    /**
     * stop the spinner
     */
    public void stop() {
        this.spinning = false;
        hostView.postInvalidate();
    }
}
