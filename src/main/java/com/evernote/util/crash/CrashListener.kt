package com.evernote.util.crash

/**
 * Callback contract for being told about a crash, handed the CrashHandler3 that caught it.
 */
interface CrashListener {
    fun onCrash(pCrashHandler2: CrashHandler3)
}
