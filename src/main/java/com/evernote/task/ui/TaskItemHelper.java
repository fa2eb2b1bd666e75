/*
 * Swipe-only ItemTouchHelper callback for task rows. It paints a colored background and an action
 * icon behind a row while the row slides, and tells a SwipeActionListener which action the swipe
 * selected. getMovementFlags asks the listener which horizontal swipes a row allows. onChildDraw
 * picks the color, the icon and a stored swipeDirection from how far the row has moved. onSwiped
 * reports that stored value rather than the direction ItemTouchHelper passes in, so the listener
 * receives whatever the last drawn frame chose. One shared Paint draws everything, with its color
 * reset on each frame.
 */
package com.evernote.task.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.util.SvgBitmapUtil;
import com.obnevio.evertask.R;

import java.util.Objects;

public class TaskItemHelper extends ItemTouchHelper.Callback {
    /**
     * Zero means no background has been chosen yet; the left-swipe painting is skipped while it
     * stays zero.
     */
    private int backgroundColor = 0;
    private Bitmap categorySetBitmap;
    private Bitmap categoryUnsetBitmap;
    /**
     * Icon chosen by the latest swipe frame; it is reused while the row settles after release.
     */
    private Bitmap currentBitmap;
    private int darkBlueColor;
    private Bitmap dueTimeSetBitmap;
    private Bitmap dueTimeUnsetBitmap;
    private Bitmap finishedBitmap;
    private int grayColor;
    private int greenColor;
    private int lightBlueColor;
    private SwipeActionListener listener;
    private Paint paint = new Paint();
    private int slideMargin;
    private int slideSize;
    /**
     * True from the first swipe frame until clearView; callers read it through isSwiping.
     */
    private boolean swiping = false;
    /**
     * Action value last chosen in onChildDraw and passed to onItemSwiped.
     */
    private int swipeDirection = 1;

    /**
     * All methods take adapter positions. The can-swipe checks gate the swipe directions, the set
     * checks choose icons, and onItemSwiped receives the chosen action.
     */
    public interface SwipeActionListener {
        boolean canSwipeLeft(int position);

        boolean canSwipeRight(int position);

        boolean isCategorySet(int position);

        boolean isDueTimeSet(int position);

        void onItemSwiped(int position, int direction);
    }

    /**
     * Bitmaps are decoded once here, each requested at slideSize by slideSize, so that each frame
     * only draws them.
     */
    public TaskItemHelper(Context context, SwipeActionListener swipeActionListener) {
        this.listener = swipeActionListener;
        this.paint.setColor(ContextCompat.getColor(context, R.color.task_green));
        this.paint.setAntiAlias(true);
        this.slideMargin = context.getResources().getDimensionPixelSize(R.dimen.task_item_slide_margin);
        this.slideSize = context.getResources().getDimensionPixelSize(R.dimen.task_item_slide_size);
        this.finishedBitmap = SvgBitmapUtil.decodeSampledBitmap(context.getResources(), R.drawable.task_item_finished, this.slideSize, this.slideSize, true);
        this.categorySetBitmap = SvgBitmapUtil.decodeSampledBitmap(context.getResources(), R.drawable.task_item_slide_category_setted, this.slideSize, this.slideSize, true);
        this.categoryUnsetBitmap = SvgBitmapUtil.decodeSampledBitmap(context.getResources(), R.drawable.task_item_slide_category_unset, this.slideSize, this.slideSize, true);
        this.dueTimeUnsetBitmap = SvgBitmapUtil.decodeSampledBitmap(context.getResources(), R.drawable.task_item_slide_due_time_unset, this.slideSize, this.slideSize, true);
        this.dueTimeSetBitmap = SvgBitmapUtil.decodeSampledBitmap(context.getResources(), R.drawable.task_item_slide_due_time_setted, this.slideSize, this.slideSize, true);
        SvgBitmapUtil.decodeSampledBitmap(context.getResources(), R.drawable.task_item_slidle_delete, this.slideSize, this.slideSize, true);
        this.grayColor = ContextCompat.getColor(context, R.color.task_item_slide_gray);
        this.greenColor = ContextCompat.getColor(context, R.color.task_green);
        this.lightBlueColor = ContextCompat.getColor(context, R.color.task_item_slide_light_blue);
        this.darkBlueColor = ContextCompat.getColor(context, R.color.task_item_slide_dark_blue);
        ContextCompat.getColor(context, R.color.task_item_slide_dark_red);
    }

    private void drawIcon(Canvas canvas, View view, float dX, int top, Bitmap bitmap) {
        Rect rect = new Rect();
        // The icon trails the revealed edge by slideMargin. Example with margin 16 and size 48: dX
        // 200 gives left 200-16-48=136. With width 1000 and dX -300, left is 1000+16-300=716, just
        // right of the edge at 700.
        rect.left = (int) (((float) (dX > 0.0f ? (-this.slideMargin) - this.slideSize : view.getWidth() + this.slideMargin)) + dX);
        // Height is measured from the passed top, so the centering works within the row's own
        // bounds.
        int height = view.getBottom() - top;
        int size = this.slideSize;
        // Center the icon vertically within the item
        rect.top = (height - size) / 2 + top;
        rect.right = rect.left + size;
        rect.bottom = rect.top + size;
        canvas.drawBitmap(bitmap, (Rect) null, rect, this.paint);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Ends the swiping state once ItemTouchHelper releases the row.
        super.clearView(recyclerView, viewHolder);
        this.swiping = false;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe commits past 15% of the row width, the same fraction at which onChildDraw leaves
        // the gray state.
        return 0.15f;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Rows cannot be dragged; together with onMove returning false, swiping is the only
        // gesture.
        return false;
    }

    public boolean isSwiping() {
        return this.swiping;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int swipeFlags;
        SwipeActionListener swipeActionListener = this.listener;
        if (swipeActionListener != null) {
            // Flag 4 is ItemTouchHelper.LEFT and 8 is RIGHT. A null listener disables swiping, and
            // the drag flags are always 0.
            int flags = swipeActionListener.canSwipeLeft(viewHolder.getAdapterPosition()) ? 4 : 0;
            if (this.listener.canSwipeRight(viewHolder.getAdapterPosition())) {
                flags |= 8;
            }
            swipeFlags = flags;
        } else {
            swipeFlags = 0;
        }
        return ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Action state 1 is ItemTouchHelper's swipe state; any other state gets only the default
        // drawing.
        if (actionState == 1) {
            this.swiping = true;
            View view = viewHolder.itemView;
            // Bottom minus height gives the row's top edge, which is the top of the background and
            // the icon area.
            int top = view.getBottom() - view.getHeight();
            // Rightward swipe: the background spans from the row's left edge to dX. It is green
            // past 15% of the width and gray before that; for example, width 1000 with dX 200 is
            // green.
            if (dX > 0.0f) {
                if (dX > ((float) view.getWidth()) * 0.15f) {
                    this.backgroundColor = this.greenColor;
                } else {
                    this.backgroundColor = this.grayColor;
                }
                this.currentBitmap = this.finishedBitmap;
                this.paint.setColor(this.backgroundColor);
                canvas.drawRect((float) view.getLeft(), (float) top, dX, (float) view.getBottom(), this.paint);
                drawIcon(canvas, view, dX, top, this.currentBitmap);
                this.swipeDirection = 2;
            } else {
                // Color and icon change only while the finger is down; during the settle animation
                // the last choice is drawn again.
                if (isCurrentlyActive) {
                    // Leftward bands on a 1000-px row: dX -100 is gray with the due-time icon,
                    // -300 is dark blue with the due-time icon, and -600 is light blue with the
                    // category icon and action value 4.
                    if (dX > ((float) (-view.getWidth())) * 0.15f) {
                        this.backgroundColor = this.grayColor;
                        SwipeActionListener swipeActionListener = this.listener;
                        if (swipeActionListener == null || !swipeActionListener.isDueTimeSet(viewHolder.getAdapterPosition())) {
                            this.currentBitmap = this.dueTimeUnsetBitmap;
                        } else {
                            this.currentBitmap = this.dueTimeSetBitmap;
                        }
                        this.swipeDirection = 8;
                    } else {
                        // With a null listener nothing is chosen here, so the previous color and
                        // icon stay.
                        SwipeActionListener swipeActionListener = this.listener;
                        if (swipeActionListener != null) {
                            viewHolder.getAdapterPosition();
                            Objects.requireNonNull(swipeActionListener);
                            boolean isCategorySet = this.listener.isCategorySet(viewHolder.getAdapterPosition());
                            boolean isDueTimeSet = this.listener.isDueTimeSet(viewHolder.getAdapterPosition());
                            if (dX > ((float) (-view.getWidth())) * 0.5f) {
                                if (isDueTimeSet) {
                                    this.currentBitmap = this.dueTimeSetBitmap;
                                } else {
                                    this.currentBitmap = this.dueTimeUnsetBitmap;
                                }
                                this.backgroundColor = this.darkBlueColor;
                                this.swipeDirection = 8;
                            } else {
                                if (isCategorySet) {
                                    this.currentBitmap = this.categoryUnsetBitmap;
                                } else {
                                    this.currentBitmap = this.categorySetBitmap;
                                }
                                this.backgroundColor = this.lightBlueColor;
                                this.swipeDirection = 4;
                            }
                        }
                    }
                }
                int color = this.backgroundColor;
                // Nothing is painted until both a color and an icon have been chosen, so an early
                // frame may show no background.
                if (color != 0 && this.currentBitmap != null) {
                    this.paint.setColor(color);
                    // The background spans from the revealed edge at width plus dX to the row's
                    // right edge.
                    canvas.drawRect(((float) view.getWidth()) + dX, (float) top, (float) view.getWidth(), (float) view.getBottom(), this.paint);
                    drawIcon(canvas, view, dX, top, this.currentBitmap);
                }
            }
        }
        // The default call still translates the row by dX after the background is painted.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        SwipeActionListener swipeActionListener = this.listener;
        if (swipeActionListener != null) {
            // Reports the stored action value rather than the direction argument; for example, a
            // left swipe released in the dark blue band reports 8.
            swipeActionListener.onItemSwiped(viewHolder.getAdapterPosition(), this.swipeDirection);
        }
    }
}
