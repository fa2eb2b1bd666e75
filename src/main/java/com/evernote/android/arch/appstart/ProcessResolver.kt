package com.evernote.android.arch.appstart

import android.app.ActivityManager

/**
 * Use this class to resolve the current running process
 */
class ProcessResolver(private val activityManager: ActivityManager) {
    /**
     * Returns null if the pid is not found, or if a forked name matches no known type.
     */
    fun resolveCurrentProcess(): ProcessType? {
        // find the current PID
        val pid = android.os.Process.myPid()
        // then find associated process, ComponentNames are formed this way
        // <owner package name>:<component name>
        // e.g com.evernote:markup
        val processName = activityManager.runningAppProcesses
            ?.firstOrNull { it.pid == pid }
            ?.processName
            ?: activityManager.getRunningServices(100)
                ?.firstOrNull { it.pid == pid }
                ?.process // <owner package name>:<component name>

        // A name containing ":" is matched against forked process suffixes. Any other name means
        // MAIN. A blank name also goes through the forked search and gives null.
        return processName
            ?.let { name ->
                if (name.isBlank() || name.contains(":"))
                    return@let ProcessType
                        .values()
                        .filter { it.forked }
                        .firstOrNull { name.contains(it.processName) }
                else
                    ProcessType.MAIN
            }
    }
}
