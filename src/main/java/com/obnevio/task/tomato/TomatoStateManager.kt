package com.obnevio.task.tomato

import tomatostate.TomatoState

/**
 * Keeps the running focus session in step with the saved one: start time, current state, and
 * whether the focus screen (which rings at the end) is open.
 */
object TomatoStateManager {

    @Volatile
    private var ringingNow = false

    /** True while the focus screen is shown. */
    fun getRinging(): Boolean = ringingNow

    fun setRinging(ringing: Boolean) {
        ringingNow = ringing
    }

    /** Marks a new run as started now. */
    fun startTomato() {
        saveTomatoCurrentSp(getTomatoCurrentSp().apply {
            tomatoIsStartIng = true
            tomatoStartTime = System.currentTimeMillis()
            tomatoPauseCurrentTime = 0L
            tomatoContinueTime = 0L
        })
    }

    /** Saves the state; an ended cycle is kept as ready. */
    fun updateState(state: TomatoState) {
        saveTomatoCurrentSp(getTomatoCurrentSp().apply {
            tomatoCurrentState = if (state == TomatoState.TOMATO_END) TomatoState.TOMATO_READY else state
            if (tomatoCurrentState == TomatoState.TOMATO_READY) {
                tomatoIsStartIng = false
            }
        })
    }

    /** Milliseconds the clock has run in [state], from the saved session. */
    fun getElapsedTime(state: TomatoState): Long {
        val sp = getTomatoCurrentSp()
        return when (state) {
            TomatoState.TOMATO_START, TomatoState.TOMATO_REST_ING -> System.currentTimeMillis() - sp.tomatoStartTime
            TomatoState.TOMATO_PAUSE -> sp.tomatoPauseCurrentTime
            TomatoState.TOMATO_CONTINUE -> sp.tomatoPauseCurrentTime + System.currentTimeMillis() - sp.tomatoContinueTime
            else -> 0L
        }
    }
}
