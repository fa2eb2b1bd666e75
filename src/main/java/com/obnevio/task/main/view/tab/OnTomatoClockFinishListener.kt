package com.obnevio.task.main.view.tab

/**
 * Told by the bottom bar's tomato countdown when a focus phase or a rest phase runs out.
 */
interface OnTomatoClockFinishListener {
    fun onTomatoClockFinish()

    fun onTomatoRestFinish()
}
