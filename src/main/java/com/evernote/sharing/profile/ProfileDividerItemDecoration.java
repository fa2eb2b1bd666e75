/*
 * Draws a divider drawable after the children of a RecyclerView laid out vertically or
 * horizontally. getItemOffsets reserves the drawable's intrinsic height or width after every item,
 * and onDraw paints into that space beneath the items, skipping the last visible child. In
 * vertical mode, rows of view types 3, 4 and 5 and children without an adapter position get no
 * divider. Nonzero insets fill the full row width with white before the inset divider is drawn
 * over it.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

public class ProfileDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private Paint dividerPaint;
    private int orientation;
    private int leftInset;
    private int rightInset;

    public ProfileDividerItemDecoration(Context context, int orientation, int dividerResId,
                                        int leftInset, int rightInset) {
        // One drawable serves every divider; its bounds are reset before each draw.
        divider = context.getResources().getDrawable(dividerResId);
        this.leftInset = leftInset;
        this.rightInset = rightInset;

        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.white));
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);

        // Only the two LinearLayoutManager orientation constants are accepted.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space is reserved after every item, including the last one and the skipped view
            // types, even where onDraw draws nothing.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Dividers span the list's width inside its padding.
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // Stops before the last visible child so no divider trails the list; adapter types are
            // read for each visible child's adapter position.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // Children that have no adapter position, such as ones being removed or not yet
                // bound, are skipped.
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                int type = parent.getAdapter().getItemViewType(position);
                // no divider below these view types
                if (type != 3 &&
                        type != 5 &&
                        type != 4) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The divider starts just below the child's bottom margin.
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + divider.getIntrinsicHeight();

                    // Example: a width of 1080 with no padding and leftInset 72 fills white from 0
                    // to 1080 and draws the divider from 72 to 1080, so the inset area shows
                    // white.
                    if (leftInset > 0 || rightInset > 0) {
                        canvas.drawRect(left, top, right, bottom, dividerPaint);
                        divider.setBounds(left + leftInset, top, right - rightInset, bottom);
                    } else {
                        divider.setBounds(left, top, right, bottom);
                    }

                    divider.draw(canvas);
                }
            }
        } else {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();
            // The same last-child rule applies here, but every child gets a divider, with no
            // view-type filter or insets.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                left = child.getRight() + params.rightMargin;
                right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
