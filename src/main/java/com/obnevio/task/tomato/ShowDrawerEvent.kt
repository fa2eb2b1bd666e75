package com.obnevio.task.tomato

/**
 * Asks the home screen to open its side drawer at [target] (e.g. "SettingPreference"); posted on
 * the EventBus.
 */
data class ShowDrawerEvent(val target: String)
