/*
 * A row that, once setIsSlideable(true) is called, scrolls its content 96dp to the left on a left
 * swipe and back again on a right swipe. onTouchEvent starts a 300ms Scroller animation when a
 * drag passes the touch slop. computeScroll then copies each frame's position from the Scroller
 * into scrollTo. isOpen records which end the content is at, and close snaps back without
 * animation. A touch that never passes the slop is delivered as a click.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.database.dao.DimensionUtil;

public class SwipeView extends ConstraintLayout {
    private float downX;
    /**
     * False by default, so touches go to ConstraintLayout as usual until swiping is enabled.
     */
    private boolean isSlideable;

    private Scroller scroller;
    private int totalDeltaX;

    private boolean isOpen;
    /**
     * Whether the current gesture passed the slop. On release it decides between a swipe and a
     * click.
     */
    private boolean didSlide;

    public SwipeView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    public void setIsSlideable(boolean isSlideable) {
        this.isSlideable = isSlideable;
    }

    /**
     * Stops any running animation before jumping to 0, so computeScroll cannot move the content
     * back afterwards.
     */
    public void close() {
        if (!isOpen) {
            return;
        }
        isOpen = false;
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        // Keeps requesting frames until the Scroller finishes; each frame moves the content to the
        // Scroller's current position.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSlideable) {
            return super.onTouchEvent(event);
        }
        // The same 96dp is the full distance the content travels when it opens or closes.
        int expandTriggerThreshold = DimensionUtil.dpToPx(getContext(), 96);

        int newX = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            totalDeltaX = 0;

            didSlide = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Measures the distance from the down point on every move event.
            totalDeltaX = (int) (newX - downX);
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Example: with a slop of 24px, moving from x=300 to x=250 gives -50, which is past
            // the slop, so a closed row opens.
            if (Math.abs(totalDeltaX) > slop) {
                didSlide = true;
                if (totalDeltaX < 0) {
                    // isOpen makes each direction act only once per gesture, even though a move
                    // event arrives on every finger step.
                    if (!isOpen) {
                        scroller.startScroll(0, 0, expandTriggerThreshold, 0, 300);
                        invalidate();
                        isOpen = true;
                    }
                } else if (totalDeltaX > 0) {
                    if (isOpen) {
                        scroller.startScroll(expandTriggerThreshold, 0, -expandTriggerThreshold, 0, 300);
                        invalidate();
                        isOpen = false;
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!didSlide) {
                performClick();
            }
        }

        // Consumes every event while slideable, so the down event is kept and the later move and
        // up events arrive here.
        return true;
    }
}
