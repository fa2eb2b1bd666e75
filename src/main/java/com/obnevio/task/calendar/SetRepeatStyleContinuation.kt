/*
 * Forwards the chosen repeat style and its value to the settings view model.
 */
package com.obnevio.task.calendar

internal suspend fun EventSettingActivity.setRepeatStyleContinuation(
    repeatStyle: Int,
    repeatValue: String?
) {
    viewModelOf().setRepeatStyle(repeatStyle, repeatValue)
}
