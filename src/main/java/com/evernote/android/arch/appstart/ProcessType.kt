/*
 * Lists the app's processes; each forked one carries a process-name suffix, while MAIN has an
 * empty suffix and is not forked.
 */
package com.evernote.android.arch.appstart

/**
 * id names the per-process preferences file in VersionCodeTracker, so it must stay unique and
 * stable across releases.
 */
enum class ProcessType(internal val id: Int, val forked: Boolean, internal val processName: String) {
    MAIN(1, false, ""),
    CAMERA(2, true, ":camera"),
    IMAGE_PROCESSING_SERVICE(3, true, ":imageProcessingService"),
    MARKUP(4, true, ":markup"),
    WEB_SOCKET(5, true, ":ws"),
    GROUND(6, true, ":guard"),
    XG_PUSH_VIP(7, true, ":xg_vip_service");

    companion object {
        // Current running process, set once by ProcessNameProvider
        internal var current: ProcessType? = null
    }
}
