/*
 * Keeps a history of clamped volume levels, up to 2048 of them, and a list of marks that point at
 * bar indexes in that history. onDraw shows only the newest bars that fit the width, packed from
 * the left edge. Dropping the oldest bar shifts every mark down by one, so each mark stays on its
 * bar.
 */
package com.evernote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling volume meter for a recording: each {@link #setVolume(float)} while running adds a bar
 * (volume 0..100); marks are drawn as lines at the bar where they were set. Paused, it ignores
 * volumes.
 */
public class VolumeView extends View {

    private static final int MAX_BARS = 2048;

    private final List<Float> mVolumes = new ArrayList<>();
    private final List<Integer> mMarks = new ArrayList<>();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mPaused;
    private final float mBarWidth;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mBarWidth = 3f * density;
        mBarPaint.setColor(Color.GRAY);
        mBarPaint.setStrokeWidth(2f * density);
        mMarkPaint.setColor(Color.RED);
        mMarkPaint.setStrokeWidth(1.5f * density);
    }

    public void setVolume(float volume) {
        if (mPaused) {
            return;
        }
        // Values are clamped, so 150 draws as 100 and -5 as 0.
        mVolumes.add(Math.max(0f, Math.min(100f, volume)));
        if (mVolumes.size() > MAX_BARS) {
            mVolumes.remove(0);
            // Walking backwards lets marks be removed without skipping the next one; a mark on the
            // dropped bar, index 0, goes away.
            for (int i = mMarks.size() - 1; i >= 0; i--) {
                int shifted = mMarks.get(i) - 1;
                if (shifted < 0) {
                    mMarks.remove(i);
                } else {
                    mMarks.set(i, shifted);
                }
            }
        }
        invalidate();
    }

    public void addMark() {
        // With no bars yet the mark goes on index 0, the first bar to come.
        mMarks.add(Math.max(0, mVolumes.size() - 1));
        invalidate();
    }

    public void removeMark() {
        if (!mMarks.isEmpty()) {
            mMarks.remove(mMarks.size() - 1);
            invalidate();
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void reset() {
        mVolumes.clear();
        mMarks.clear();
        mPaused = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float mid = height / 2f;
        // With 3dp bars at density 2 (6px), a 300px view fits 50 bars; with 80 stored, first is 30
        // and bar 30 is drawn centred at x 3.
        int visible = (int) (width / mBarWidth);
        int first = Math.max(0, mVolumes.size() - visible);
        for (int i = first; i < mVolumes.size(); i++) {
            float x = (i - first) * mBarWidth + mBarWidth / 2f;
            // The half-height scales with the volume, so 50 in a 200px view spans 50 to 150; the
            // 1px floor keeps silence visible as a short tick.
            float half = Math.max(1f, mVolumes.get(i) / 100f * mid);
            canvas.drawLine(x, mid - half, x, mid + half, mBarPaint);
        }
        for (int index : mMarks) {
            // Marks on bars that have scrolled off the left are not drawn.
            if (index >= first) {
                float x = (index - first) * mBarWidth + mBarWidth / 2f;
                canvas.drawLine(x, 0, x, height, mMarkPaint);
            }
        }
    }
}
