/*
 * Slides a scrollable content child up over a calendar so the month pager folds into a week row,
 * driven by the content's translationY. onFinishInflate picks the CalendarView and content child,
 * and onMeasure gives the content the height left below the month pager. onLayout stores the fold
 * distance in contentOffset, so the content sits at translationY 0 when open and -contentOffset
 * when closed. onInterceptTouchEvent claims vertical drags, onTouchEvent moves the content by each
 * finger delta, and on release an animator settles it open or closed. Every position is also sent
 * to the calendar as translationY / contentOffset, and the animating flag blocks touch handling
 * while an animator runs.
 */
package com.obnevio.task.calendar.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.AbsListView
import android.widget.LinearLayout
import androidx.core.view.ScrollingView
import kotlin.math.abs

/**
 * 日历折叠Layout
 */
class CalendarScrollLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    /**
     * Obtained on the first event that reaches onTouchEvent and recycled on ACTION_UP, so one
     * tracker covers one gesture.
     */
    private var velocityTracker: VelocityTracker? = null

    /**
     * Caps the release velocity computed in onTouchEvent.
     */
    private val maxFlingVelocity: Int by lazy {
        ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }
    private val touchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }
    /**
     * Filled by onFinishInflate or the setters; when either is null, touch handling falls back to
     * plain LinearLayout behaviour.
     */
    private var contentView: View? = null
    private var calendarView: CalendarView? = null
    /**
     * Y of the last handled event; moves compute dY against it and then update it, so translation
     * follows small steps instead of the total travel.
     */
    private var lastY = 0f
    private var lastX = 0f
    /**
     * Y of ACTION_DOWN; on release without a fling, the finger's position relative to it picks the
     * direction.
     */
    private var downY = 0f
    /**
     * Set before an animator starts and cleared in onAnimationEnd; while true, interception
     * returns true and onTouchEvent returns false.
     */
    private var animating: Boolean = false

    /**
     * Marker meaning onLayout has not stored an offset yet, which lets onLayout spot the first
     * layout.
     */
    private val unsetOffset = -1f
    private var gestureScrollEnabled = true
    private var contentOffset = unsetOffset

    init {
        orientation = VERTICAL
    }

    /**
     * True when there is no content view or it is not shifted, which is the fully open calendar.
     */
    fun isContentAtTop(): Boolean {
        return if (contentView == null) {
            true
        } else {
            contentView!!.translationY == 0f
        }
    }

    /**
     * y runs from 0 down to -contentOffset, so the ratio runs from 0 to -1; with contentOffset 300
     * and y -150 the calendar receives -0.5.
     */
    private fun updateCalendarRatio(y: Float) {
        val ratio = y / contentOffset
        calendarView?.setMonthOffset(ratio)
    }

    /**
     * Returns false and does nothing while another animation runs or with no content; otherwise
     * animates from the current translation to 0 and, at the end, marks the week as not expanded.
     */
    fun animateOpen(duration: Long): Boolean {
        if (animating) {
            return false
        }
        if (contentView == null) {
            return false
        }

        val contentView = contentView!!
        val animator = ObjectAnimator.ofFloat(
            contentView, "translationY",
            contentView.translationY, 0f
        )
        animator.duration = duration
        animating = true
        animator.addUpdateListener {
            // animating is already set before the animator starts, so it is true before the
            // first frame is produced.
            animating = true
            val translationY = it.animatedValue as Float
            val ratio = translationY / contentOffset
            calendarView?.setMonthOffset(ratio)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                calendarView!!.setWeekExpanded(false)
                animating = false
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }

        })
        animator.start()
        return true
    }

    /**
     * 折叠效果动画。
     * @param duration 动画持续时间，单位 ms。
     */
    fun animateClose(duration: Long): Boolean {
        // The week pager is hidden even when the call then returns false because an animation is
        // running.
        calendarView?.hideWeekPager()
        if (animating) {
            return false
        }

        val contentView = contentView!!
        // Same frame-by-frame ratio updates as animateOpen, but the target is the closed position
        // and the end state marks the week as expanded.
        val animator = ObjectAnimator.ofFloat(
            contentView, "translationY",
            contentView.translationY, -contentOffset
        )
        animator.duration = duration
        animating = true
        animator.addUpdateListener {
            animating = true
            val translationY = it.animatedValue as Float
            val ratio = translationY / contentOffset
            calendarView?.setMonthOffset(ratio)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                calendarView!!.setWeekExpanded(true)
                animating = false
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }

        })
        animator.start()
        return true
    }

    /**
     * 从子视图中找出日历视图和可滚动的内容视图
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount == 0) {
            return
        }
        // If several children qualify, the last one found wins.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is CalendarView) {
                calendarView = child
            } else if (child is ScrollingView || child is AbsListView) {
                contentView = child
            }
        }
        calendarView?.setWeekExpanded(false)
    }

    /**
     * 测量子视图
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The calendar gets the full size exactly; the content gets what is left, so h 1000 with
        // monthPagerHeight 400 gives a 600 px content view. Other children are not measured here.
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val w = MeasureSpec.getSize(widthMeasureSpec)

        //先测量日历月视图
        calendarView?.let {
            val childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            it.measure(childWidthSpec, childHeightSpec)
        }

        val contentViewHeight = h - (calendarView?.monthPagerHeight ?: 0f)

        //再测量内容区域
        contentView?.let {
            it.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentViewHeight.toInt(), MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(w, h)
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // LinearLayout places the children first, then the calendar syncs its month translation
        // before monthPagerOffset is read.
        super.onLayout(changed, l, t, r, b)

        calendarView?.let {
            it.syncMonthTranslation()
        }

        val curContentOffset = calendarView?.monthPagerOffset ?: 0f
        calendarView?.let {
            val conf = it.calendarConfig
            //首次布局且未启用选择时，直接折叠为周视图
            if (!conf.isEnableSelection && contentOffset == unsetOffset) {
                contentView?.translationY = -curContentOffset
                calendarView?.setWeekExpanded(true)
                contentOffset = curContentOffset
                updateCalendarRatio(-curContentOffset)
                return
            }
        }

        // If the fold distance changed while the content sat exactly closed, it moves to the new
        // closed spot; a 300→250 change turns -300 into -250. Open or partly open positions are
        // left alone.
        if (curContentOffset != contentOffset) {
            if (contentView != null && contentView!!.translationY == -contentOffset) {
                contentView?.translationY = -curContentOffset
            }
        }
        contentOffset = curContentOffset
    }

    /**
     * Every branch passes the event on; a downward move while closed, with the content already at
     * its top, first clears the disallow-intercept flag so onInterceptTouchEvent can claim the
     * drag even if a child requested otherwise.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (animating) {
            return super.dispatchTouchEvent(event)
        }

        //调用 setGestureScroll() 设置关闭手势滑动功能
        if (!gestureScrollEnabled) {
            return super.dispatchTouchEvent(event)
        }
        if (calendarView == null || contentView == null) {
            return super.dispatchTouchEvent(event)
        }
        //多触点时不处理
        if (event.pointerCount > 1) {
            return super.dispatchTouchEvent(event)
        }
        val action = event.action
        val y = event.y

        if (action == MotionEvent.ACTION_MOVE) {
            val dY = y - lastY
            if (dY > 0 && contentView!!.translationY == -contentOffset) {
                if (!contentView!!.canScrollVertically(-1)) {
                    this.requestDisallowInterceptTouchEvent(false)
                    return super.dispatchTouchEvent(event)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * 在此方法中判断,是否是操作日历折叠,
     * 如果是则拦截,不下发事件,由onTouchEvent处理
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Taking every event during an animation keeps children from getting input until it ends.
        if (animating) {
            return true
        }
        // 手势滚动，如果关闭了则不进行拦截
        if (!gestureScrollEnabled) {
            return super.onInterceptTouchEvent(ev)
        }

        if (calendarView == null || contentView == null) {
            return super.onInterceptTouchEvent(ev)
        }

        //多触点时不处理
        if (ev.pointerCount > 1) {
            return super.onInterceptTouchEvent(ev)
        }

        val action = ev.action
        val y = ev.y
        val x = ev.x

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // ACTION_DOWN is never intercepted; it only records start positions.
                downY = y
                lastY = y
                lastX = x
            }
            MotionEvent.ACTION_MOVE -> {
                // lastY changes only when a move is intercepted, so until then dY is the whole
                // travel since ACTION_DOWN, which is what is compared against touchSlop.
                val dY = y - lastY
                val dX = x - lastX
                // 非拦截条件：内容 translation 等于 offset 时上滑，或下滑且内容可滚动
                if (dY < 0 && contentView!!.translationY == -contentOffset) {
                    return false
                }
                if (dY > 0 && contentView!!.translationY == -contentOffset) {
                    if (contentView!!.canScrollVertically(-1)) {
                        return false
                    }
                }
                // 拦截条件：
                // 1、水平距离小于垂直距离
                // 2、垂直距离不小于 touchSlop 距离
                // 3、向下滑动且内容视图未超出顶部，或向上滑动且内容视图未超出收起位置，则拦截
                if (abs(dY) > abs(dX) && abs(dY) >= touchSlop) {
                    if ((dY > 0 && contentView!!.translationY < 0) || (dY < 0 && contentView!!.translationY >= -contentOffset)) {
                        // Resetting lastY here makes onTouchEvent's first delta start from the
                        // interception point.
                        lastY = y
                        return true
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
            }
            else -> {
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        //调用 setGestureScroll() 设置关闭手势滑动功能
        if (!gestureScrollEnabled) {
            return false
        }

        if (calendarView == null || contentView == null) {
            return false
        }
        if (animating) {
            return false
        }
        //多触点时不处理
        if (event.pointerCount > 1) {
            return false
        }
        val action = event.action
        val y = event.y

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }

        velocityTracker!!.addMovement(event)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                downY = y
            }
            MotionEvent.ACTION_UP -> {
                // Units of 1000 give pixels per second, limited to maxFlingVelocity.
                velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityY = velocityTracker!!.yVelocity

                if (velocityTracker != null) {
                    velocityTracker!!.recycle()
                    velocityTracker = null
                }
                if (contentView!!.translationY == 0f) {
                    animateOpen(300L)
                    return super.onTouchEvent(event)
                }
                if (contentView!!.translationY == contentOffset) {
                    animateOpen(300L)
                    return super.onTouchEvent(event)
                }
                // 手指速度大于一定速度时，使用fling
                if (abs(velocityY) >= 800) {
                    if (velocityY < 0) {
                        animateClose(300L)
                    } else {
                        animateOpen(300L)
                    }
                    return super.onTouchEvent(event)
                }
                if (event.y - downY > 0) {
                    animateOpen(300L)
                } else {
                    animateClose(300L)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                //手指 Y 轴移动距离
                val dY = y - lastY
                // 关闭状态向上滑
                if (dY < 0 && contentView!!.translationY == -contentOffset) {
                    lastY = y
                    animateClose(200L)
                    event.action = MotionEvent.ACTION_DOWN
                    dispatchTouchEvent(event)
                    return true
                }
                // Any other drag first marks the week as not expanded.
                calendarView!!.setWeekExpanded(false)
                //打开状态
                if (dY > 0 && contentView!!.translationY + dY >= 0) { //向下滑动超过顶部
                    contentView!!.translationY = 0f
                    updateCalendarRatio(0f)
                    lastY = y
                    return super.onTouchEvent(event)
                }
                // Clamps at the closed position in the same way.
                if (dY < 0 && contentView!!.translationY + dY <= -contentOffset) { //向上滑动，超过底部
                    contentView!!.translationY = -contentOffset
                    updateCalendarRatio(-contentOffset)
                    lastY = y
                    return super.onTouchEvent(event)
                }
                //更新contentTranslation
                contentView!!.translationY += dY
                updateCalendarRatio(contentView!!.translationY)
                lastY = y
            }
            else -> {
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 设置是否允许手势滑动。
     */
    fun setGestureScroll(enable: Boolean) {
        // When false, dispatch and interception fall through to LinearLayout and onTouchEvent
        // returns false.
        this.gestureScrollEnabled = enable
    }

    fun getCalendarView(): CalendarView? {
        return calendarView
    }

    /**
     * Replaces the reference chosen in onFinishInflate; measurement, layout and touch handling use
     * whatever is set here.
     */
    fun setMCalendarView(view: CalendarView?) {
        calendarView = view
    }

    fun setMContentView(view: View?) {
        contentView = view
    }
}
