/*
 * Draws a square countdown dial: a background ring, a progress arc that grows clockwise from the
 * top as time runs out, and centered text chosen by the current TomatoState. The caller sets the
 * duration with setCurrentDownMillisValue and then calls setTomatoClockState. Start-like states
 * launch a TomatoCountDownTimer that ticks every 100 ms, writes the remaining time back through
 * setFocusMillis and invalidates. Each onDraw then reads the shared totalMillis and focusMillis.
 * Pause and finish states cancel the timer, and reset clears the listener, paints and timer.
 */
package com.obnevio.task.tomato.weight

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import app.tortavex.StyleableAttrs

import com.obnevio.evertask.R

import logging.Logger2

import tomatostate.TomatoState

import kotlin.math.min

class CountDownProgressView : View {
    /**
     * When true, onDraw stops after the rings and skips all text. The constructor checks it while
     * the field is still false, so the text paints are always built and setTomatoBottomMode only
     * changes drawing.
     */
    private var bottomMode = false
    private var sweepAngle = 0f
    private var onFinishListener: OnFinishListener? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining time in ms. The timer overwrites it on each tick, and both elapsed getters and the
     * arc angle are derived from it.
     */
    private var focusMillis: Long = 0 //ms
    /**
     * The lazy colors are resolved on first use. NONE mode skips synchronization, so they must be
     * read from a single thread, such as the UI thread.
     */
    private val trackColor by lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.tomato_clock_pause_progress) }
    private val grayColor by lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.gray_33) }
    private val progressColor by lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.tomato_clock_bottom) }
    private val textColor by lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.yxcommon_day_ff333333_5) }
    private val hintColor by lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.yxcommon_day_ff333333_5) }
    private val subTextColor by lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.yxcommon_day_ff333333_5) }
    private var mainTextSize = 48f
    private val circleBgStartColor = ContextCompat.getColor(context, R.color.tomato_clock_circle_bg_color_start)
    private val circleBgEndColor = ContextCompat.getColor(context, R.color.tomato_clock_circle_bg_color_end)
    private val pauseProgressColor = ContextCompat.getColor(context, R.color.tomato_clock_pause_progress)
    private val gradientStartColor = Color.parseColor("#00D17C")
    private val gradientEndColor = Color.parseColor("#00C18D")
    private var textOffset = 10f
    private var pauseTextSize = 40f
    private var restTextSize = 30f
    private var tomatoClockState = TomatoState.TOMATO_READY
    /**
     * Holds one minute until setCurrentDownMillisValue replaces it.
     */
    private var totalMillis: Long = (1000 * 60)
    private var typeface: Typeface? = null
    /**
     * Stroke widths in px, read from the styled attributes in the constructor.
     */
    private var ringWidth = 0
    private var progressWidth = 0

    private lateinit var ringPaint: Paint
    private var mainTextPaint: Paint? = null
    private var pauseTextPaint: Paint? = null
    private var timeTextPaint: Paint? = null
    private var bitmapPaint: Paint? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = Typeface.createFromAsset(context.assets, "fonts/BebasNeue.otf")
        // The typed array is read by index: 3 gives the ring width and 8 the progress width,
        // defaulting to 12dp and 24dp. The result of also is the array itself, so recycle is
        // called on it after reading.
        context.theme.obtainStyledAttributes(attrs, StyleableAttrs.countDownProgressView, defStyleAttr, 0).also {
            it.getColor(0, Color.LTGRAY)
            ringWidth = it.getDimensionPixelSize(3, dpToPx(12f).toInt()) //环形宽度
            progressWidth = it.getDimensionPixelSize(8, dpToPx(24f).toInt()) // 进度宽度
            it.getDimensionPixelSize(6, dpToPx(12f).toInt())
        }.recycle()

        ringPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            strokeWidth = ringWidth.toFloat()
        }

        // Runs on every construction because bottomMode starts false here.
        if (!bottomMode) {
            mainTextPaint = Paint().apply {
                isAntiAlias = true
                isDither = true
                textAlign = Paint.Align.CENTER
                typeface = this@CountDownProgressView.typeface
                strokeWidth = 0f
                textSize = dpToPx(mainTextSize)
            }
            pauseTextPaint = Paint().apply {
                isAntiAlias = true
                isDither = true
                textAlign = Paint.Align.CENTER
                typeface = this@CountDownProgressView.typeface
                color = subTextColor
                textSize = dpToPx(pauseTextSize)
                strokeWidth = 0f
            }
            timeTextPaint = Paint().apply {
                isAntiAlias = true
                isDither = true
                textAlign = Paint.Align.CENTER
                typeface = this@CountDownProgressView.typeface
                color = subTextColor
                textSize = dpToPx(restTextSize)
                strokeWidth = 0f
            }
            bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            BitmapFactory.decodeResource(resources, 0)
        }
    }

    /**
     * Scales by the system display density and adds 0.5 so that callers truncating with toInt
     * round to nearest; at density 2, 12dp gives 24.5, which becomes 24. It uses system resources,
     * not this view's context.
     */
    fun dpToPx(dps: Float): Float {
        return dps * Resources.getSystem().displayMetrics.density + 0.5f
    }

    override fun onDraw(canvas: Canvas) {
        // width/2 serves as both center x and center y because onMeasure keeps the view square.
        // The radius leaves half a ring width plus 6 px inside the edge. With width 400 and
        // ringWidth 24: cirX 200, mFinalRadius 200-12-6 = 182.
        val mRadius = 6
        val cirX = width / 2
        val mFinalRadius = cirX - ringWidth / 2 - mRadius

        //------------------ 先画圆形
        // bg circle
        ringPaint.apply {
            color = trackColor
            style = Paint.Style.STROKE
            strokeWidth = ringWidth.toFloat()
        }
        canvas.drawCircle(cirX.toFloat(), cirX.toFloat(), mFinalRadius.toFloat(), ringPaint)

        // With the same numbers, ir = 200-182+12 = 30 and the far edge is 182+200-12 = 370. The
        // arc's circle therefore has radius 170, half a ring width inside the background circle of
        // radius 182.
        val ir = cirX - mFinalRadius + ringWidth / 2
        val oval = RectF(ir.toFloat(), ir.toFloat(), (mFinalRadius + cirX - ringWidth / 2).toFloat(), (mFinalRadius + cirX - ringWidth / 2).toFloat())
        ringPaint.color = progressColor
        // Measured in milliseconds, this is the part of the ring already used up. With totalMillis
        // 60000 and focusMillis 45000 it gives 15000 * 360 / 60000 = 90 degrees. The sum is done
        // in Long before it becomes a Float, so the angle moves in whole degrees. A totalMillis of
        // zero draws no arc.
        sweepAngle = if (totalMillis != 0L) (totalMillis - focusMillis) * 360 / totalMillis * 1f else 0f
        ringPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = progressWidth.toFloat()
        }
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; useCenter false draws only the
        // stroke, with no wedge to the center.
        canvas.drawArc(oval, 1f * -90, sweepAngle, false, ringPaint)

        if (bottomMode) return
        //------------------ end 画圆形

        if (this.tomatoClockState == TomatoState.TOMATO_PAUSE) {
            pauseTextPaint?.let { paint ->
                val testResId = R.string.tomato_have_pause
                val pauseStr = resources.getString(testResId)
                val bound = Rect()
                paint.getTextBounds(pauseStr, 0, pauseStr.length, bound)
                val fontMetrics = paint.fontMetricsInt
                // Baseline that puts the text's vertical middle on the center. With top -40 and
                // bottom 10, the result is cirX - (10 - 25) = cirX + 15.
                val pauseY = cirX - (fontMetrics.bottom - (fontMetrics.bottom - fontMetrics.top) / 2)
                canvas.drawText(pauseStr, cirX.toFloat(), pauseY.toFloat(), paint)

                timeTextPaint?.let { tPaint ->
                    val time = focusMillis / 1000
                    // Formats the remaining time as zero-padded mm:ss, e.g. 125000 ms gives 125 s
                    // and "02:05". Minutes are not wrapped at 60, so 3600 s shows "60:00".
                    var timeStr: String = ((time / 60).let { if (it < 10) "0$it" else "$it" }) + ":" + (time % 60).let { if (it < 10) "0$it" else "$it" }
                    val bound1 = Rect()
                    tPaint.getTextBounds(timeStr, 0, timeStr.length, bound1)
                    val fontMetrics1 = tPaint.fontMetricsInt
                    // Places the time line one of its own line heights below the pause text's
                    // baseline; drawText then adds textOffset converted from dp.
                    val pauseY1 = pauseY + fontMetrics1.bottom - fontMetrics1.top
                    canvas.drawText(timeStr, cirX.toFloat(), pauseY1 + dpToPx(textOffset), tPaint)
                }
            }
        } else {
            // After a rest finishes, the full total is shown instead of the remaining time, with a
            // hint line drawn below it by the same paint at 16dp.
            if (this.tomatoClockState == TomatoState.TOMATO_REST_FINISHED) {
                mainTextPaint?.also { paint ->
                    paint.textSize = dpToPx(48f)
                    val time: Long = totalMillis / 1000
                    val timeStr = ((time / 60).let { if (it < 10) "0$it" else "$it" }) + ":" + (time % 60).let { if (it < 10) "0$it" else "$it" }
                    paint.color = textColor
                    val bound = Rect()
                    paint.getTextBounds(timeStr, 0, timeStr.length, bound)
                    val fontMetrics = paint.fontMetricsInt
                    val mX = cirX - (fontMetrics.bottom - (fontMetrics.bottom - fontMetrics.top) / 2)
                    canvas.drawText(timeStr, cirX.toFloat(), mX.toFloat(), paint)
                    val hint: String =
                        if (tomatoClockState == TomatoState.TOMATO_REST_FINISHED) {
                            resources.getString(R.string.tomato_continue_next)
                        } else {
                            resources.getString(R.string.tomato_rest_tips)
                        }
                    paint.textSize = dpToPx(16f)
                    val hintBound = Rect()
                    paint.getTextBounds(hint, 0, hint.length, hintBound)
                    val mFontMetrics1 = paint.fontMetricsInt
                    val mY1: Float = mX + mFontMetrics1.bottom - mFontMetrics1.top + dpToPx(textOffset)
                    canvas.drawText(hint, cirX.toFloat(), mY1, paint)
                }
            } else {
                mainTextPaint?.also { paint ->
                    paint.textSize = dpToPx(48f)
                    // While nothing has elapsed (focus equals total), the center text is empty, so
                    // only the rings appear.
                    val timeStr = if (focusMillis != totalMillis) {
                        val time: Long = focusMillis / 1000
                        ((time / 60).let { if (it < 10) "0$it" else "$it" }) + ":" + (time % 60).let { if (it < 10) "0$it" else "$it" }
                    } else {
                        ""
                    }
                    paint.color = textColor
                    val bound = Rect()
                    paint.getTextBounds(timeStr, 0, timeStr.length, bound)
                    val fontMetrics = paint.fontMetricsInt
                    val mX = cirX - (fontMetrics.bottom - (fontMetrics.bottom - fontMetrics.top) / 2)
                    canvas.drawText(timeStr, cirX.toFloat(), mX.toFloat(), paint)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the smaller of the two spec sizes for both sides, whatever the spec modes. onDraw
        // depends on this square shape.
        val size = min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        setMeasuredDimension(size, size)
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        onFinishListener = listener
    }

    fun setCenterText(dpValue: Float) {
    }

    /**
     * @param totalValue 总时长，单位：秒
     * @param runningTime 已运行时长，单位：ms
     */
    fun setCurrentDownMillisValue(totalValue: Int, runningTime: Long) {
        // A negative total is logged at level 6 and ignored, keeping the previous values.
        // Otherwise seconds become ms. If runningTime exceeds the total, the negative remainder is
        // replaced by the full total. E.g. a total of 1500 s with 300000 ms run leaves 1200000 ms.
        if (totalValue < 0) {
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "CountDownProgressView setCountDownTimeTotal less than 0")
            }
            return
        }
        totalMillis = (totalValue * 1000).toLong()
        focusMillis = totalMillis - runningTime
        if (focusMillis < 0) {
            focusMillis = totalMillis
        }
        val logger = Logger2.DEFAULT
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "setCurrentDownMillisValue currentFocusMillis is $focusMillis")
        }
    }

    /**
     * Whole seconds, truncated: 1999 ms elapsed gives 1.
     */
    fun getElapsedSeconds(): Int {
        return ((totalMillis - focusMillis) / 1000).toInt()
    }

    fun getElapsedMillis(): Long {
        return totalMillis - focusMillis
    }

    fun setTomatoClockState(tomatoClockState: TomatoState) {
        this.tomatoClockState = tomatoClockState
        when (tomatoClockState) {
            // Any running timer is cancelled first, so only one timer ticks at a time. The new one
            // counts down from the current focusMillis, so continuing after a pause resumes from
            // the paused remainder.
            TomatoState.TOMATO_START, TomatoState.TOMATO_REST_ING, TomatoState.TOMATO_CONTINUE -> {
                countDownTimer?.also { timer ->
                    timer.cancel()
                    countDownTimer = null
                }
                countDownTimer = TomatoCountDownTimer(this, focusMillis, 100).apply {
                    start()
                }
            }
            // These states only cancel the timer and keep its reference; a later start state
            // cancels it again and replaces it. States under else leave the timer untouched.
            TomatoState.TOMATO_FINISHED, TomatoState.TOMATO_REST_FINISHED -> {
                countDownTimer?.cancel()
            }
            TomatoState.TOMATO_PAUSE -> {
                countDownTimer?.cancel()
            }
            else -> {}
        }
    }

    fun getTomatoClockState(): TomatoState {
        return tomatoClockState
    }

    fun reset() {
        onFinishListener = null
        // Paint.reset restores default settings, so the alignment, typeface, anti-aliasing and
        // stroke widths set in the constructor are lost. Later draws keep only what onDraw sets
        // again on each call.
        ringPaint.reset()
        mainTextPaint?.reset()
        pauseTextPaint?.reset()
        timeTextPaint?.reset()
        bitmapPaint?.reset()
        countDownTimer?.also { timer ->
            timer.cancel()
        }
        countDownTimer = null
        onFinishListener = null
    }

    fun setTomatoBottomMode() {
        bottomMode = true
    }


    /**
     * Called by the timer on each tick. It does not invalidate by itself, so callers must trigger
     * the redraw.
     */
    fun setFocusMillis(focusMillis: Long) {
        this.focusMillis = focusMillis
    }

    fun getOnFinishListener(): OnFinishListener? {
        return onFinishListener
    }

    interface OnFinishListener {
        fun onFinish()
    }
}
