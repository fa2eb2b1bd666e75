/*
 * Shows the rest countdown of a tomato cycle and decides what happens when the rest ends. The
 * elapsed rest time is rebuilt from the saved tomato preferences when the view is created and
 * again on every resume, so time that passed while the fragment was not visible is counted. When
 * CountDownProgressView reports that it has finished, the fragment either starts the next focus
 * round or posts TOMATO_REST_FINISHED, depending on autoStartNext. The quit button's
 * RestQuitClickListener closes the screen through the companion's static helpers, which expose the
 * fragment's own steps to outside classes.
 */
package com.obnevio.task.tomato.focus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.evertask.R
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.saveTomatoCurrentSp
import com.obnevio.task.tomato.weight.CountDownProgressView
import tomatostate.TomatoState

class FocusRestIngFragment : BaseFocusFragment(), CountDownProgressView.OnFinishListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_focus_rest_ing, container, false)
    }

    override fun releaseViews() {
    }

    override fun onDestroyView() {
        // The clock is reset before super tears the view down, so requireView still returns the
        // view here.
        requireView().findViewById<CountDownProgressView>(R.id.tomato_clock).reset()
        super.onDestroyView()
    }

    override fun onFinish() {
        startOrFinishTomato()
    }

    /**
     * Recomputed on each resume from the wall clock and the stored times, because the countdown
     * view only knows what it was last given.
     */
    override fun onResume() {
        super.onResume()
        val countDownView = requireView().findViewById<CountDownProgressView>(R.id.tomato_clock)
        val restDuration = restDuration
        val state = tomatoState
        val preferences = getTomatoCurrentSp()
        // Elapsed millis passed to the clock. In START or REST_ING it is now minus the saved start
        // time. In PAUSE it is the stored paused amount. In CONTINUE it is the paused amount plus
        // the time since continuing; for example, 60000 ms paused and continued 5000 ms ago gives
        // 65000 ms. Any other state starts from 0.
        countDownView.setCurrentDownMillisValue(restDuration, when (state) {
            TomatoState.TOMATO_START -> System.currentTimeMillis() - preferences.tomatoStartTime
            TomatoState.TOMATO_REST_ING -> System.currentTimeMillis() - preferences.tomatoStartTime
            TomatoState.TOMATO_PAUSE -> preferences.tomatoPauseCurrentTime
            TomatoState.TOMATO_CONTINUE -> preferences.tomatoPauseCurrentTime +
                    System.currentTimeMillis() -
                    preferences.tomatoContinueTime
            else -> 0L
        })
    }

    /**
     * Runs when the rest countdown ends. With autoStartNext set, it first stamps now as the start
     * time and sets the starting flag in the saved preferences, and only then posts TOMATO_START.
     * Otherwise it only posts TOMATO_REST_FINISHED.
     */
    private fun startOrFinishTomato() {
        if (autoStartNext) {
            getTomatoCurrentSp().apply {
                tomatoStartTime = System.currentTimeMillis()
                tomatoIsStartIng = true
                saveTomatoCurrentSp(this)
            }
            viewModel.postTomatoState(TomatoState.TOMATO_START)
        } else {
            viewModel.postTomatoState(TomatoState.TOMATO_REST_FINISHED)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionView(view.findViewById(R.id.put_down))
        setFocusTitleView(view.findViewById<TextView>(R.id.tv_tomato_task_name))
        setContainerLayout(view.findViewById<ConstraintLayout>(R.id.layout_focus))
        val countDownView = view.findViewById<CountDownProgressView>(R.id.tomato_clock)
        val restDuration = restDuration
        val state = tomatoState
        val preferences = getTomatoCurrentSp()
        // Same elapsed-time rule as in onResume, applied when the view is first built.
        countDownView.setCurrentDownMillisValue(restDuration, when (state) {
            TomatoState.TOMATO_START -> System.currentTimeMillis() - preferences.tomatoStartTime
            TomatoState.TOMATO_REST_ING -> System.currentTimeMillis() - preferences.tomatoStartTime
            TomatoState.TOMATO_PAUSE -> preferences.tomatoPauseCurrentTime
            TomatoState.TOMATO_CONTINUE -> preferences.tomatoPauseCurrentTime +
                    System.currentTimeMillis() -
                    preferences.tomatoContinueTime
            else -> 0L
        })
        // The clock receives the current state and this fragment as its finish listener, so the
        // end of the rest reaches onFinish and then startOrFinishTomato.
        view.findViewById<CountDownProgressView>(R.id.tomato_clock)
            .setTomatoClockState(tomatoState)
        view.findViewById<CountDownProgressView>(R.id.tomato_clock).setOnFinishListener(this)
        view.findViewById<TextView>(R.id.btn_break_finish).setOnClickListener(FocusRestIngEndListener(this))
        view.findViewById<TextView>(R.id.btn_break_quit).setOnClickListener(RestQuitClickListener(this))
        // Sizes are derived from screenWidth. The clock becomes a square 70% as wide, e.g. 756 px
        // for 1080 px, with a dpSize40 top margin. Each button is 40% wide, 432 px for 1080 px.
        // The button casts need a LinearLayout parent; any other parent throws ClassCastException.
        screenWidth.let { screenWidth ->
            val screenSize = 0.7f * screenWidth.toFloat()
            view.findViewById<CountDownProgressView>(R.id.tomato_clock).layoutParams =
                    LinearLayout.LayoutParams(screenSize.toInt(), screenSize.toInt()).also {
                        it.topMargin = dpSize40
                    }
            view.findViewById<CountDownProgressView>(R.id.tomato_clock)?.setCenterText(dpSize48)
            view.findViewById<TextView>(R.id.btn_break_finish).layoutParams =
                    (view.findViewById<TextView>(R.id.btn_break_finish).layoutParams as LinearLayout.LayoutParams).also {
                        it.width = (0.4f * screenWidth).toInt()
                    }
            view.findViewById<TextView>(R.id.btn_break_quit).layoutParams =
                    (view.findViewById<TextView>(R.id.btn_break_quit).layoutParams as LinearLayout.LayoutParams).also {
                        it.width = (0.4f * screenWidth).toInt()
                    }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Static wrappers let other classes, such as RestQuitClickListener, reach the private
     * startOrFinishTomato and the fragment's finishActivity.
     */
    companion object {
        @JvmStatic
        fun startOrFinishTomatoStatic(thisRef: FocusRestIngFragment) = thisRef.startOrFinishTomato()

        @JvmStatic
        fun finishFragmentStatic(thisRef: FocusRestIngFragment) = thisRef.finishActivity()
    }
}
