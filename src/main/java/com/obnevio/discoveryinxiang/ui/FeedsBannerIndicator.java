/*
 * Draws a row of small dots, one per banner page, and marks the dot for the page now centred in a
 * horizontally scrolling RecyclerView. updateDots grows or shrinks the set of dots to a given
 * count. Each dot is linked to its neighbours with ConstraintLayout constraints, so the row stays
 * packed and centred. setAdapter adds a scroll listener that moves the mark as the list scrolls.
 * Both paths share selectedIndex, the child index of the dot now marked.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;
import logging.Logger2;

public class FeedsBannerIndicator extends ConstraintLayout {

    /**
     * Child index of the marked dot; starts at 0. Both updateDots and the scroll listener change
     * it.
     */
    private int selectedIndex;

    public FeedsBannerIndicator(Context context) {
        this(context, null);
    }

    public FeedsBannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedsBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndicatorSize(int itemSize) {

    }

    /**
     * Returns without any change when selectedIndex is not below itemCount, or when the number of
     * dots already equals itemCount.
     */
    public void updateDots(int itemCount, int selectedIndex) {
        if (itemCount <=selectedIndex) {
            return;
        }
        int childCount = getChildCount();
        if (childCount == itemCount) {
            return;
        }

        // Moves the selection among the dots that already exist before the field is replaced.
        View oldDot = getChildAt(this.selectedIndex);
        if (oldDot != null) {
            oldDot.setSelected(false);
        }
        View newDot = getChildAt(selectedIndex);
        if (newDot != null) {
            newDot.setSelected(true);
        }
        this.selectedIndex = selectedIndex;

        if (childCount < itemCount) {
            // Adds the missing dots from index childCount upward. A new dot is marked when its
            // index equals selectedIndex.
            for (int i = childCount; i < itemCount; i++) {
                boolean isPositionSelected = (selectedIndex == i);

                View dot = new View(getContext());
                dot.setId(View.generateViewId());
                dot.setBackgroundResource(R.drawable.feeds_banner_dot_selector);
                dot.setSelected(isPositionSelected);

                LayoutParams param = new LayoutParams(DisplayUtils.dpToPixels(4),
                        DisplayUtils.dpToPixels(4));

                View lastChild = null;
                if (i != 0) {
                    lastChild = getChildAt(i -1);
                }
                // The first dot is linked to the parent's left edge, and every later dot to the
                // dot before it.
                if (i == 0) {
                    // 首个dot居中
                    param.leftToLeft = 0;
                    // The chain style is read from the head of the chain. Packed keeps all dots
                    // together and centres the group between the parent's left and right edges.
                    param.horizontalChainStyle = LayoutParams.CHAIN_PACKED;
                } else if (lastChild != null){
                    param.leftToRight = lastChild.getId();
                }
                param.leftMargin = param.rightMargin = DisplayUtils.dpToPixels(2.5f);
                // Every new dot is tied to the parent's right edge (0 is the parent id), so the
                // newest dot always closes the chain.
                param.rightToRight = 0;

                // The old last dot drops its link to the parent's right edge and points to the new
                // dot instead, so every link runs both ways. With three dots: dot0 runs from the
                // parent to dot1, dot1 from dot0 to dot2, and dot2 from dot1 to the parent.
                if (i !=0 && lastChild != null) {
                    LayoutParams lastParam = (LayoutParams) lastChild.getLayoutParams();
                    if (lastParam.rightToRight == 0) {
                        lastParam.rightToRight = -1;
                    }
                    lastParam.rightToLeft = dot.getId();
                    lastChild.setLayoutParams(lastParam);
                }
                addView(dot, param);
            }
        } else {
            // Removes childCount - itemCount dots from the end. For example, going from 5 dots to
            // 3 removes index 4 and then index 3.
            for (int i = childCount - 1, j = childCount - itemCount; j > 0; i--, j--) {
                removeViewAt(i);
            }
            // The new last dot is tied back to the parent's right edge so that the chain is closed
            // again.
            View dot = getChildAt(itemCount - 1);

            LayoutParams lastParam = (LayoutParams) dot.getLayoutParams();
            lastParam.rightToLeft = -1;
            lastParam.rightToRight = 0;
            dot.setLayoutParams(lastParam);
        }
    }

    /**
     * Each call adds one more scroll listener to the given list.
     */
    public void setAdapter(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int offset = recyclerView.computeHorizontalScrollOffset();
                int extend = recyclerView.computeHorizontalScrollExtent();
                int range = recyclerView.computeHorizontalScrollRange();

                // Maps the centre of the visible window to a dot. Example: offset 1000, extent
                // 1000 and range 3000 with 3 dots gives (1000 + 500) / 3000 * 3 = 1.5, which is
                // truncated to dot 1.
                int position = (int) ((offset + extend / 2) * 1.0f / range * getChildCount());

                Logger2.print("FeedsBannerIndicator_onScrollStateChanged" +
                        " index: " + position);
                // Only moves the mark when the index changes and a dot exists at that index.
                if (position != selectedIndex && position >= 0 && position < getChildCount()) {
                    getChildAt(position).setSelected(true);
                    getChildAt(selectedIndex).setSelected(false);
                    selectedIndex = position;
                }
            }
        });
    }

}
