/*
 * Drives swipe gestures on a RecyclerView through ItemTouchHelper: it asks canSwipe which
 * directions and actions a row allows, paints a colored background and an icon under the row while
 * it is dragged, and reports the chosen action code to onSwipeCallback when the swipe completes. A
 * right swipe offers finish, while a left swipe splits the row width into zones for up to three
 * actions. onChildDraw updates pendingAction and the color, icon and flag fields on each frame.
 * onSelectedChanged clears pendingAction when a swipe starts, and onSwiped passes it on and resets
 * the rest.
 */
package com.obnevio.task.calendar.month

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import logging.Logger2
/**
 * Swipe actions are passed to [canSwipe] and [onSwipeCallback] as codes:
 * 1 = swipe left, 4 = swipe right, 8 = delete, 16 = time setting, 32 = category, 64 = finish.
 */
class SwipeItemHelper(
    val context: Context,
    private val canSwipe: (position: Int, direction: Int) -> Boolean,
    private val onSwipeCallback: (position: Int, direction: Int) -> Unit,
) : ItemTouchHelper.Callback() {

    /**
     * Colors, icons and the margin are resolved from resources on first use, but currentColor
     * below reads grayColor at construction, so that color resolves immediately.
     */
    private val darkRedColor by lazy { ContextCompat.getColor(context, R.color.task_item_slide_dark_red) }
    private val grayColor by lazy { ContextCompat.getColor(context, R.color.task_item_slide_gray) }
    private val greenColor by lazy { ContextCompat.getColor(context, R.color.task_green) }
    private val lightBlueColor by lazy { ContextCompat.getColor(context, R.color.task_item_slide_light_blue) }
    private val darkBlueColor by lazy { ContextCompat.getColor(context, R.color.task_item_slide_dark_blue) }

    private val finishedIcon by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_finished) }
    private val categoryUnsetIcon by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_slide_category_unset) }
    private val dueTimeIcon by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_slide_due_time_setted) }
    private val deleteIcon by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_slidle_delete) }

    private val slideMargin by lazy { context.resources.getDimensionPixelSize(R.dimen.task_item_slide_margin) }
    private val paint: Paint = Paint()

    /**
     * Background color painted behind the row on the current frame.
     */
    private var currentColor = grayColor

    private var icon: Drawable? = null

    /**
     * Action code that onSwiped reports; 0 means none was selected during this swipe.
     */
    private var pendingAction: Int = 0

    /**
     * Bitmask of left-swipe actions that canSwipe allowed during the current swipe.
     */
    private var swipedFlags: Int = 0

    /**
     * Bitmask of actions already asked about, so a refused action is not asked again until the
     * masks are cleared.
     */
    private var checkedFlags: Int = 0

    /**
     * Checks whether swiping for [direction] is allowed, asking [canSwipe] only once per swipe.
     *
     * @param position the viewHolder position
     * @param direction the swipe action code
     *
     * @return true if swiping for [direction] is allowed
     */
    private fun tryMarkFlag(position: Int, direction: Int): Boolean {
        var marked = true
        // Example: for code 8, with both masks 0 and canSwipe true, both masks become 8 and true
        // is returned; later calls return true at once without asking again.
        if ((swipedFlags and direction) != direction) {
            if ((checkedFlags and direction) != direction) {
                if (canSwipe(position, direction)) {
                    swipedFlags = swipedFlags or direction
                } else {
                    marked = false
                }
                checkedFlags = checkedFlags or direction
            } else {
                marked = false
            }
        }
        return marked
    }

    /**
     * canSwipe is asked on every call, with code 1 for left and 4 for right; drag flags are 0, and
     * if neither swipe is allowed the row cannot be swiped at all.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val p = viewHolder.bindingAdapterPosition
        var swipeFlags = 0
        if (canSwipe(p, 1)) {
            swipeFlags = swipeFlags or ItemTouchHelper.LEFT
        }
        if (canSwipe(p, 4)) {
            swipeFlags = swipeFlags or ItemTouchHelper.RIGHT
        }
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only swipes are painted; other states go straight to the log and the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            runCatching {
                val p = viewHolder.bindingAdapterPosition
                val itemView = viewHolder.itemView
                val itemWidth = itemView.width
                val itemHeight = itemView.height
                val itemTop = itemView.top

                // With a 1000 px row, midWidth is 150 px, the same 15% as getSwipeThreshold.
                val midWidth = itemWidth * 0.15f
                // Back inside the neutral band the background turns gray, the icon is dropped and
                // both masks are cleared so permissions are asked again; pendingAction is kept.
                if (dX in -midWidth..midWidth) {
                    currentColor = grayColor
                    icon = null
                    swipedFlags = 0
                    checkedFlags = 0
                }
                if (isCurrentlyActive) {
                    // Right swipe: the background turns green only past midWidth, but the finish
                    // icon and action are set at any distance whenever canSwipe allows code 64,
                    // which is asked again on every frame.
                    if (dX > 0) {
                        currentColor = if (dX > midWidth) greenColor else grayColor
                        // finish
                        if (canSwipe(p, 64)) {
                            icon = finishedIcon
                            pendingAction = 64
                        }
                    } else {
                        // Left swipe: count how many of delete, category and time setting are
                        // allowed, then split the row width into that many equal zones, nearest
                        // action first.
                        var flagCount = 0
                        if (tryMarkFlag(p, 8)) flagCount++
                        if (tryMarkFlag(p, 32)) flagCount++
                        if (tryMarkFlag(p, 16)) flagCount++
                        if (flagCount in 1..3) {
                            val showDelete = (swipedFlags and 8) == 8
                            val showCategory = (swipedFlags and 32) == 32
                            val showTimeSet = (swipedFlags and 16) == 16
                            // Integer division: with width 1000 and three actions the zones end at
                            // 333 and 666 px, with two actions at 500 and 1000, and with one the
                            // single zone spans the whole row.
                            val dxCount1Mid = itemWidth / flagCount
                            val dxCount2Mid = itemWidth * 2 / flagCount
                            when {
                                -dX < dxCount1Mid -> {
                                    val smallerThanMid = -dX < midWidth
                                    when {
                                        showTimeSet -> {
                                            if (smallerThanMid) {
                                                currentColor = grayColor
                                            } else {
                                                pendingAction = 16
                                                currentColor = darkBlueColor
                                            }
                                            icon = dueTimeIcon
                                        }
                                        showCategory -> {
                                            if (smallerThanMid) {
                                                currentColor = grayColor
                                            } else {
                                                pendingAction = 32
                                                currentColor = lightBlueColor
                                            }
                                            icon = categoryUnsetIcon
                                        }
                                        showDelete -> {
                                            if (smallerThanMid) {
                                                currentColor = grayColor
                                            } else {
                                                pendingAction = 8
                                                currentColor = darkRedColor
                                            }
                                            icon = deleteIcon
                                        }
                                    }
                                }
                                -dX < dxCount2Mid && -dX > dxCount1Mid -> {
                                    if (showCategory) {
                                        pendingAction = 32
                                        currentColor = lightBlueColor
                                        icon = categoryUnsetIcon
                                    } else if (showDelete) {
                                        pendingAction = 8
                                        currentColor = darkRedColor
                                        icon = deleteIcon
                                    }
                                }
                                -dX > dxCount2Mid -> {
                                    if (showDelete) {
                                        pendingAction = 8
                                        currentColor = darkRedColor
                                        icon = deleteIcon
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Not active means the row is settling after release; clearing the masks makes
                    // the next swipe ask canSwipe anew, while the last color and icon keep being
                    // painted.
                    swipedFlags = 0
                    checkedFlags = 0
                }

                // draw background
                paint.color = currentColor
                // The background fills only the uncovered strip: from the left edge to dX for a
                // right swipe, and from itemWidth + dX to the right edge for a left swipe.
                if (dX > 0) {
                    c.drawRect(
                        /* left = */  itemView.left.toFloat(),
                        /* top = */   itemTop.toFloat(),
                        /* right = */ dX,
                        /* bottom = */itemTop.toFloat() + itemHeight,
                        /* paint = */ paint
                    )
                } else {
                    c.drawRect(
                        /* left = */  itemWidth + dX,
                        /* top = */   itemTop.toFloat(),
                        /* right = */ itemWidth.toFloat(),
                        /* bottom = */itemTop.toFloat() + itemHeight,
                        /* paint = */ paint
                    )
                }
                // draw icon
                val bgIcon = icon
                if (bgIcon != null) {
                    val iconWidth = bgIcon.intrinsicWidth
                    val iconHeight = bgIcon.intrinsicHeight
                    // The icon is vertically centred on the row.
                    val iconTop = itemTop + itemHeight / 2
                    // Right swipe: the icon ends slideMargin before the moving edge; left swipe:
                    // it starts slideMargin after it. Example: width 1000, dX -300 and margin 20
                    // give iconLeft 720.
                    val iconLeft = if (dX > 0) {
                        dX.toInt() - slideMargin - iconWidth
                    } else {
                        dX.toInt() + itemWidth + slideMargin
                    }
                    val iconRight = iconLeft + iconWidth
                    bgIcon.setBounds(iconLeft, iconTop - iconHeight / 2, iconRight, iconTop + iconHeight / 2)
                    bgIcon.draw(c)
                }
            }.onFailure {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "SwipeItemHelper onDraw error $it")
                }
            }
        }
        // Logs every frame at level 6 when that level is enabled.
        if (Logger2.isLoggable(6, null)) {
            Logger2.log(
                6, null, null,
                "SwipeItemHelper onChildDraw dX=$dX actionState=$actionState isCurrentlyActive=$isCurrentlyActive p=${viewHolder.bindingAdapterPosition}"
            )
        }
        // The default implementation translates the row by dX, so it has to run even when the
        // custom drawing fails.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Rows are never moved by drag; the movement flags allow no drag directions either.
        return false
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Cleared when a swipe starts, so an action from an earlier swipe is never reported
            // for this one.
            pendingAction = 0
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Reports the chosen action code, not ItemTouchHelper's direction; the code is 0 if no
        // action was selected.
        onSwipeCallback(viewHolder.bindingAdapterPosition, pendingAction)
        // Resets the drawing state so the next swipe starts gray, with no icon and fresh
        // permission checks.
        currentColor = grayColor
        icon = null
        swipedFlags = 0
        checkedFlags = 0
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // A released row counts as swiped past 15% of its width, the same distance where the gray
        // band ends.
        return 0.15f
    }

}
