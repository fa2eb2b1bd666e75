package com.evernote.android.arch.appstart

/**
 * Reports the MAIN process type; declared in the manifest for the application's own process.
 */
class MainProcessNameProvider : ProcessNameProvider() {
    override fun getProcess(): ProcessType = ProcessType.MAIN
}
