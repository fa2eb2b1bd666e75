package com.evernote.skitchkit.views.active.wetpen;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.views.active.ActiveElement;

import app.canvas.CanvasModel;

/**
 * The pen with wet ink: draws like the freehand pen, and after the stroke ends the ink stays
 * "drying" for a short while (the stroke is shown but not yet on the undo stack). The tool
 * registers itself with {@link WetPenToolManager} while it draws.
 */
public class WetPenTool extends ActiveElement {

    /** How long ink stays wet after the stroke ends. */
    public static final long DRYING_MILLIS = 600;

    private float mStartX = Float.NaN;
    private float mStartY;
    private float mEndX;
    private float mEndY;
    private volatile boolean mDrying;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDry = new Runnable() {
        @Override
        public void run() {
            mDrying = false;
        }
    };

    public WetPenTool(CanvasModel state) {
        super(state);
        WetPenToolManager.getInstance().setCurrentTool(this);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitWetPen(this);
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (current != null && Float.isNaN(mStartX)) {
            mStartX = last != null ? last.getX() : current.getX();
            mStartY = last != null ? last.getY() : current.getY();
        }
        super.onNewPoint(current, last, dx, dy, node);
    }

    @Override
    protected void onPointAdded(float x, float y) {
        mEndX = x;
        mEndY = y;
    }

    @Override
    public void finish() {
        super.finish();
        mDrying = true;
        mHandler.postDelayed(mDry, DRYING_MILLIS);
    }

    @Override
    public void wipeDelayedDrawingState() {
        mHandler.removeCallbacks(mDry);
        mDrying = false;
        WetPenToolManager.getInstance().clearCurrentTool(this);
    }

    /** True while the ink of a finished stroke is still drying. */
    public boolean isDrying() {
        return mDrying;
    }

    public float getStartX() {
        return Float.isNaN(mStartX) ? mEndX : mStartX;
    }

    public float getStartY() {
        return Float.isNaN(mStartX) ? mEndY : mStartY;
    }

    public float getEndX() {
        return mEndX;
    }

    public float getEndY() {
        return mEndY;
    }
}
