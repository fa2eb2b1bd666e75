/*
 * Implements a five-tab bottom bar that shows the chosen tab with a checked state, a text color
 * fade and a Lottie icon that plays on that tab and rewinds on the tab being left. Clicks arrive
 * through onClick and go to dispatchTabClick, which tells the OnTabItemClickListener and then
 * calls selectTab, while setCurrentTab selects a tab without notifying anyone. The tomato tab can
 * swap its icon for a CountDownProgressView ring. setTomatoState drives that ring and the
 * tomatoStarted flag, and the ring's onFinish becomes OnTomatoClockFinishListener callbacks chosen
 * by the ring's current state.
 */
package com.obnevio.task.main.view.tab

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.task.main.view.tab.OnTomatoClockFinishListener
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.evertask.R
import com.obnevio.task.main.MainTab
import com.obnevio.task.tomato.weight.CountDownProgressView
import com.obnevio.utils.ThemeUtils
import logging.Logger2
import tomatostate.TomatoState

class BottomTabView : ConstraintLayout, View.OnClickListener, CountDownProgressView.OnFinishListener {
    private var tabItemClickListener: OnTabItemClickListener? = null
    private var tomatoClockFinishListener: OnTomatoClockFinishListener? = null

    /**
     * Set once the ring replaces the tomato icon and cleared only by TOMATO_END; while it is set,
     * a tomato tab click reports TAB_TOMATO_STARTING and leaves the selection alone.
     */
    private var tomatoStarted = false

    /**
     * Filled by bindTabClicks, and selectTab only checks membership here, so if inflation fails it
     * stays all null and every id is ignored.
     */
    private val tabIds = arrayOfNulls<Int>(5)

    /**
     * -1 is never a tab id, so the first selectTab has no previous tab to deselect.
     */
    private var selectedTabId = -1

    private val argbEvaluator = ArgbEvaluator()

    /**
     * Both colors are read once at construction and are the two ends of the fade in
     * animateTextColor.
     */
    private val selectedTextColor = context.resources.getColor(R.color.tab_color_text_select)
    private val unselectedTextColor = context.resources.getColor(R.color.tab_color_text_unselect)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    /**
     * runCatching swallows any failure in inflating, binding or loading icons, which leaves the
     * view empty instead of crashing.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        runCatching {
            LayoutInflater.from(context).inflate(R.layout.view_bottom_bar, this, true)
            bindTabClicks()
            updateLottieAnimations()
        }
    }

    private fun bindTabClicks() {
        findViewById<CheckedTextView>(R.id.tab_task).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tab_calendar).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tab_tomato).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tab_quadrant).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tab_mine).setOnClickListener(this)
        tabIds[0] = R.id.tab_task
        tabIds[1] = R.id.tab_calendar
        tabIds[2] = R.id.tab_tomato
        tabIds[3] = R.id.tab_quadrant
        tabIds[4] = R.id.tab_mine
    }

    /**
     * Plays the Lottie icon paired with a tab id, or stops it and rewinds it to progress 0 so its
     * first frame shows; an unknown id maps to null and does nothing.
     */
    private fun updateLottieIcon(tabId: Int, isPlay: Boolean) {
        val animationView: LottieAnimationView? = when (tabId) {
            R.id.tab_task -> findViewById(R.id.lottie_task)
            R.id.tab_calendar -> findViewById(R.id.lottie_calendar)
            R.id.tab_tomato -> findViewById(R.id.lottie_tomato)
            R.id.tab_quadrant -> findViewById(R.id.lottie_quadrant)
            R.id.tab_mine -> findViewById(R.id.lottie_mine)
            else -> null
        }
        if (isPlay) {
            animationView?.playAnimation()
        } else {
            animationView?.cancelAnimation()
            animationView?.progress = 0f
        }
    }

    private fun updateLottieAnimations() {
        runCatching {
            // Picks the dark or light raw animation set from the current theme; a missing view
            // throws inside runCatching and skips the icons after it.
            if (ThemeUtils.isDarkMode()) {
                findViewById<LottieAnimationView>(R.id.lottie_task).setAnimation(R.raw.lottie_task_dark)
                findViewById<LottieAnimationView>(R.id.lottie_calendar).setAnimation(R.raw.lottie_calendar_dark)
                findViewById<LottieAnimationView>(R.id.lottie_tomato).setAnimation(R.raw.lottie_tomato_dark)
                findViewById<LottieAnimationView>(R.id.lottie_quadrant).setAnimation(R.raw.lottie_matrix_dark)
                findViewById<LottieAnimationView>(R.id.lottie_mine).setAnimation(R.raw.lottie_mine_dark)
            } else {
                findViewById<LottieAnimationView>(R.id.lottie_task).setAnimation(R.raw.lottie_task)
                findViewById<LottieAnimationView>(R.id.lottie_calendar).setAnimation(R.raw.lottie_calendar)
                findViewById<LottieAnimationView>(R.id.lottie_tomato).setAnimation(R.raw.lottie_tomato)
                findViewById<LottieAnimationView>(R.id.lottie_quadrant).setAnimation(R.raw.lottie_matrix)
                findViewById<LottieAnimationView>(R.id.lottie_mine).setAnimation(R.raw.lottie_mine)
            }
        }
    }

    private fun animateTextColor(
        textView: CheckedTextView,
        isSelect: Boolean,
        duration: Long,
        onAnimationEnd: () -> Unit
    ) {
        // The animator runs from 0 to 1, and each frame blends the two colors.
        val valueAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { updatedAnimation ->
                val animatedFloat = updatedAnimation.animatedValue as Float
                // fraction 0 is the selected color, 1 the unselected one
                val fraction = if (isSelect) 1 - animatedFloat else animatedFloat
                // When selecting, an animated value of 0.25 gives fraction 0.75, three quarters
                // toward the unselected color, and the end value 1 gives fraction 0, the selected
                // color.
                val evaluatedColor = argbEvaluator.evaluate(fraction,
                    selectedTextColor,
                    unselectedTextColor) as Int
                textView.setTextColor(evaluatedColor)
            }
            // Once the fade ends, the callback sets the target color directly.
            addListener(AnimationEndListener(onAnimationEnd))
            this.duration = duration
        }
        valueAnimator.start()
    }

    private fun showTomatoTab() {
        findViewById<CountDownProgressView>(R.id.pb_absorbed).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottie_tomato).visibility = View.VISIBLE
    }

    fun selectTab(targetId: Int) {
        if (targetId !in tabIds) {
            return
        }
        if (selectedTabId == targetId) return
        // The old tab fades out over 100 ms and its icon rewinds, while the new tab fades in over
        // 400 ms and plays its icon; going from task to calendar unchecks task, checks calendar
        // and plays only the calendar animation.
        if (selectedTabId in tabIds) {
            val currentTab = findViewById<CheckedTextView>(selectedTabId)
            currentTab.isChecked = false
            animateTextColor(currentTab, false, 100) {
                currentTab.setTextColor(unselectedTextColor)
            }
            updateLottieIcon(selectedTabId, false)
        }
        val checkedTextView = findViewById<CheckedTextView>(targetId)
        checkedTextView.isChecked = true
        animateTextColor(checkedTextView, true, 400) {
            checkedTextView.setTextColor(selectedTextColor)
        }
        updateLottieIcon(targetId, true)
        postInvalidate()
        // Stored last so the deselect step above still sees the previous tab.
        selectedTabId = targetId
    }

    /**
     * Reads the state straight from the ring, so it reflects the ring's last setTomatoClockState
     * call and can be null.
     */
    fun getTomatoState(): TomatoState? {
        return findViewById<CountDownProgressView>(R.id.pb_absorbed).getTomatoClockState()
    }

    fun setCurrentTab(tabType: MainTab) {
        // Any other MainTab, such as TAB_TOMATO_STARTING, falls back to the task tab.
        val selectId = when (tabType) {
            MainTab.TAB_TASK -> R.id.tab_task
            MainTab.TAB_CALENDAR -> R.id.tab_calendar
            MainTab.TAB_TOMATO -> R.id.tab_tomato
            MainTab.TAB_MATRIX -> R.id.tab_quadrant
            MainTab.TAB_MY -> R.id.tab_mine
            else -> R.id.tab_task
        }
        selectTab(selectId)
    }

    /**
     * Takes a view id; the listener hears about the new tab before selectTab runs, so the bar
     * still shows the old tab during the callback.
     */
    fun dispatchTabClick(view: Int) {
        if (tomatoStarted && view == R.id.tab_tomato) {
            tabItemClickListener?.onTabSelected(MainTab.TAB_TOMATO_STARTING)
        } else {
            // An id outside the five tabs reports TAB_TASK, but selectTab then ignores it, so
            // nothing changes on screen.
            tabItemClickListener?.onTabSelected(when (view) {
                R.id.tab_task -> MainTab.TAB_TASK
                R.id.tab_calendar -> MainTab.TAB_CALENDAR
                R.id.tab_tomato -> MainTab.TAB_TOMATO
                R.id.tab_quadrant -> MainTab.TAB_MATRIX
                R.id.tab_mine -> MainTab.TAB_MY
                else -> MainTab.TAB_TASK
            })
            selectTab(view)
        }
    }

    override fun onClick(view: View?) {
        if (view == null) return
        when (val id = view.id) {
            // Only the five tab views are routed; any other click is dropped.
            R.id.tab_task, R.id.tab_calendar, R.id.tab_tomato, R.id.tab_quadrant, R.id.tab_mine -> dispatchTabClick(
                id)
        }
    }

    /**
     * The ring calls this once setTomatoIsStart has registered this view; the ring's state picks
     * the callback, and any state other than start, continue or resting is ignored.
     */
    override fun onFinish() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "BottomTabView tomato clock finish ${getTomatoState()}")
        }
        when (getTomatoState()) {
            TomatoState.TOMATO_START, TomatoState.TOMATO_CONTINUE -> tomatoClockFinishListener?.onTomatoClockFinish()
            TomatoState.TOMATO_REST_ING -> tomatoClockFinishListener?.onTomatoRestFinish()
            else -> {
            }
        }
    }

    /**
     * Forwards the stage and the countdown millis to the ring.
     */
    fun setCurrentDownValue(stage: Int, currentValue: Long) {
        findViewById<CountDownProgressView>(R.id.pb_absorbed).setCurrentDownMillisValue(stage,
            currentValue)
    }

    fun setOnTabItemClickListener(listener: OnTabItemClickListener) {
        tabItemClickListener = listener
    }

    fun setOnTomatoClockFinishListener(listener: OnTomatoClockFinishListener) {
        tomatoClockFinishListener = listener
    }

    /**
     * Only a false argument has an effect: it sets tomatoStarted, puts the ring in bottom mode,
     * hides the tomato icon and registers this view for the ring's finish event.
     */
    fun setTomatoIsStart(isStart: Boolean) {
        if (isStart) {
            return
        }
        tomatoStarted = true
        findViewById<CountDownProgressView>(R.id.pb_absorbed).setTomatoBottomMode()
        findViewById<LottieAnimationView>(R.id.lottie_tomato).visibility = View.GONE
        // The ring is shown in place of the tomato icon.
        findViewById<CountDownProgressView>(R.id.pb_absorbed).visibility = View.VISIBLE
        findViewById<CountDownProgressView>(R.id.pb_absorbed).setOnFinishListener(this)
    }

    /**
     * Maps a clock state onto the ring and on whether the tab shows the ring or the tomato icon.
     */
    fun setTomatoState(tomatoState: TomatoState) {
        when (tomatoState) {
            // Start and rest first switch the tab to the ring and then pass the state on.
            TomatoState.TOMATO_START, TomatoState.TOMATO_REST_ING -> {
                setTomatoIsStart(false)
                findViewById<CountDownProgressView>(R.id.pb_absorbed).setTomatoClockState(tomatoState)
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "BottomTabView startTomatoCountDown $tomatoState")
                }
            }
            TomatoState.TOMATO_PAUSE, TomatoState.TOMATO_CONTINUE, TomatoState.TOMATO_REST_FINISHED, TomatoState.TOMATO_FINISHED -> {
                findViewById<CountDownProgressView>(R.id.pb_absorbed).setTomatoClockState(tomatoState)
            }
            // End acts only while the ring is up: it clears the flag, marks the ring finished and
            // restores the icon.
            TomatoState.TOMATO_END -> if (tomatoStarted) {
                tomatoStarted = false
                findViewById<CountDownProgressView>(R.id.pb_absorbed).setTomatoClockState(TomatoState.TOMATO_FINISHED)
                showTomatoTab()
            }
            else -> {
                // Any other state resets the ring to ready and shows the icon, but leaves
                // tomatoStarted as it was.
                findViewById<CountDownProgressView>(R.id.pb_absorbed).setTomatoClockState(TomatoState.TOMATO_READY)
                showTomatoTab()
            }
        }
    }

    /**
     * Adapts a plain lambda to Animator.AnimatorListener by forwarding only the end event; Android
     * also reports an end after a cancel, so the final color is set either way.
     */
    private class AnimationEndListener(private val onAnimationEnd: () -> Unit) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            onAnimationEnd()
        }

        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }
}
