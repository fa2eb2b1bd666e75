package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that snaps the item nearest its centre into the centre and reports which item that is.
 */
public class SnappingRecyclerView extends RecyclerView {

    /** Told when the centred item changes and on every scroll step (with the scroll totals before and after). */
    public interface PositionChangeListener {
        void onPositionChanged(int position);

        void onScroll(int x, int y, int oldX, int oldY);
    }

    /** A {@link PositionChangeListener} with empty methods, to override only what is needed. */
    public abstract static class PositionChangeAdapter implements PositionChangeListener {
        @Override
        public void onPositionChanged(int position) {
        }

        @Override
        public void onScroll(int x, int y, int oldX, int oldY) {
        }
    }

    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private boolean mSnapEnabled;
    private int mCurrentPosition = NO_POSITION;
    private int mScrollX;
    private int mScrollY;
    @Nullable
    private PositionChangeListener mListener;

    public SnappingRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int oldX = mScrollX;
                int oldY = mScrollY;
                mScrollX += dx;
                mScrollY += dy;
                if (mListener != null) {
                    mListener.onScroll(mScrollX, mScrollY, oldX, oldY);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updatePosition();
                }
            }
        });
    }

    public void setSnapEnabled(boolean enabled) {
        if (enabled == mSnapEnabled) {
            return;
        }
        mSnapEnabled = enabled;
        mSnapHelper.attachToRecyclerView(enabled ? this : null);
    }

    public void setPositionChangeListener(@Nullable PositionChangeListener listener) {
        mListener = listener;
    }

    /** @return the child nearest the centre, or null without children */
    @Nullable
    public View getCenterView() {
        if (getLayoutManager() != null && mSnapEnabled) {
            View snap = mSnapHelper.findSnapView(getLayoutManager());
            if (snap != null) {
                return snap;
            }
        }
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float dx = (child.getLeft() + child.getRight()) / 2f - centerX;
            float dy = (child.getTop() + child.getBottom()) / 2f - centerY;
            float distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    /** @return the adapter position of the centred item, or the last known one */
    public int getCurrentPosition() {
        View center = getCenterView();
        int position = center == null ? NO_POSITION : getChildAdapterPosition(center);
        return position == NO_POSITION ? mCurrentPosition : position;
    }

    /** Re-reads the centred item and tells the listener if it changed. */
    public void updatePosition() {
        int position = getCurrentPosition();
        if (position != NO_POSITION && position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mListener != null) {
                mListener.onPositionChanged(position);
            }
        }
    }

    /** Scrolls the item nearest the centre exactly into the centre. */
    public void recenter() {
        LayoutManager layoutManager = getLayoutManager();
        View center = getCenterView();
        if (layoutManager == null || center == null) {
            return;
        }
        int[] distance = mSnapHelper.calculateDistanceToFinalSnap(layoutManager, center);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            smoothScrollBy(distance[0], distance[1]);
        } else {
            updatePosition();
        }
    }
}
