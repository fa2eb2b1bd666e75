// Stand-in for DragSortListView (com.mobeta.android.dslv): a ListView whose items are reordered
// by a long press and drag; the adapter hears where the item was taken from and dropped.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A long press on an item (not a header or footer) starts a drag: the item's row is hidden and a
 * floating view, made by the {@link FloatViewManager}, follows the finger. Lifting the finger
 * drops it on the row under the floating view's centre. Positions given to the listeners count
 * adapter items only, without headers.
 */
public class DragSortListView extends ListView {

    /** Told when the dragged item is dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told each time the dragged item moves over another position. */
    public interface DragListener {
        void drag(int from, int to);
    }

    /** Told when an item is removed from the list by the user. */
    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    /** Makes, moves and disposes of the view that floats under the finger during a drag. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /**
         * Called as the floating view moves; {@code location} is the top-left corner it is about
         * to take (relative to the list) and may be changed to keep it somewhere.
         */
        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private final GestureDetector gestureDetector;
    private final Point floatLocation = new Point();
    private final Point touchPoint = new Point();

    private DropListener dropListener;
    private DragListener dragListener;
    private FloatViewManager floatViewManager;

    private View floatView;
    private View hiddenRow;
    private int srcPos = INVALID_POSITION;
    private int floatPos = INVALID_POSITION;
    private int touchOffsetY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag((int) e.getX(), (int) e.getY());
            }
        });
    }

    public void setDragSortListener(DragSortListener listener) {
        dropListener = listener;
        dragListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    private boolean isDragging() {
        return floatView != null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            gestureDetector.onTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        if (isDragging() || !isEnabled() || getAdapter() == null) {
            return false;
        }
        int listPos = pointToPosition(x, y);
        int itemPos = listPos - getHeaderViewsCount();
        int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (listPos == INVALID_POSITION || itemPos < 0 || itemPos >= itemCount) {
            return false;
        }
        View child = getChildAt(listPos - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        View view = floatViewManager != null ? floatViewManager.onCreateFloatView(itemPos) : null;
        if (view == null) {
            return false;
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        floatView = view;
        srcPos = itemPos;
        floatPos = itemPos;
        touchOffsetY = y - child.getTop();

        // the list's own handling of this touch (click, scroll) ends here
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        requestDisallowInterceptTouchEvent(true);
        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        moveFloatView(x, y);
        return true;
    }

    private void moveFloatView(int x, int y) {
        floatLocation.set(0, y - touchOffsetY);
        touchPoint.set(x, y);
        if (floatViewManager != null) {
            floatViewManager.onDragFloatView(floatView, floatLocation, touchPoint);
            if (floatView == null) {
                // the manager stopped the drag
                return;
            }
        }
        int maxTop = getHeight() - floatView.getHeight();
        floatLocation.y = Math.max(0, Math.min(floatLocation.y, Math.max(0, maxTop)));

        int target = itemPositionAt(floatLocation.y + floatView.getHeight() / 2);
        if (target != INVALID_POSITION && target != floatPos) {
            int previous = floatPos;
            floatPos = target;
            if (dragListener != null) {
                dragListener.drag(previous, target);
            }
        }

        // scroll when the floating view reaches the top or bottom edge
        int edge = floatView.getHeight() / 2;
        if (floatLocation.y < edge && canScrollVertically(-1)) {
            smoothScrollBy(-edge, 100);
        } else if (floatLocation.y > getHeight() - floatView.getHeight() - edge && canScrollVertically(1)) {
            smoothScrollBy(edge, 100);
        }
        invalidate();
    }

    /** The adapter item position under y, clamped to the items; INVALID_POSITION over nothing. */
    private int itemPositionAt(int y) {
        int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (itemCount <= 0) {
            return INVALID_POSITION;
        }
        int listPos = pointToPosition(getWidth() / 2, y);
        if (listPos == INVALID_POSITION) {
            return INVALID_POSITION;
        }
        int itemPos = listPos - getHeaderViewsCount();
        return Math.max(0, Math.min(itemPos, itemCount - 1));
    }

    /**
     * Ends the current drag, dropping the item where the floating view is.
     *
     * @param remove ignored: items are not removed by this list
     * @return false if no drag was going on
     */
    public boolean stopDrag(boolean remove) {
        if (!isDragging()) {
            return false;
        }
        int from = srcPos;
        int to = floatPos;
        endDrag();
        if (dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
            dropListener.drop(from, to);
        }
        return true;
    }

    /** Ends the current drag leaving the item where it was. */
    private boolean cancelDrag() {
        if (!isDragging()) {
            return false;
        }
        endDrag();
        return true;
    }

    private void endDrag() {
        View view = floatView;
        floatView = null;
        srcPos = INVALID_POSITION;
        floatPos = INVALID_POSITION;
        if (hiddenRow != null) {
            hiddenRow.setVisibility(View.VISIBLE);
            hiddenRow = null;
        }
        if (floatViewManager != null && view != null) {
            floatViewManager.onDestroyFloatView(view);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // while dragging, the row of the dragged item is left empty; rows are recycled on
        // scroll, so the hidden row is checked on every draw
        int hiddenIndex = isDragging() ? srcPos + getHeaderViewsCount() - getFirstVisiblePosition() : -1;
        View shouldHide = hiddenIndex >= 0 && hiddenIndex < getChildCount() ? getChildAt(hiddenIndex) : null;
        if (shouldHide != hiddenRow) {
            if (hiddenRow != null) {
                hiddenRow.setVisibility(View.VISIBLE);
            }
            hiddenRow = shouldHide;
            if (hiddenRow != null) {
                hiddenRow.setVisibility(View.INVISIBLE);
            }
        }
        super.dispatchDraw(canvas);
        if (floatView != null) {
            int save = canvas.save();
            canvas.translate(floatLocation.x, floatLocation.y);
            floatView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
