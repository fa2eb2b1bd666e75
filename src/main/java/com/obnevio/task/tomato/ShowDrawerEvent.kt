package com.obnevio.task.tomato

/**
 * Asks the home screen to open the page named [target] ("SettingPreference": the focus settings);
 * posted on the app's bus, which the home is registered with.
 */
data class ShowDrawerEvent(val target: String)
