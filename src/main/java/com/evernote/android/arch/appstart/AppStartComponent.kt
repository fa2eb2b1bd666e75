/*
 * Exposes the current process type and its version code tracker to app-start code.
 */
package com.evernote.android.arch.appstart

interface AppStartComponent {
    fun getCurrentProcess(): ProcessType
    fun getVersionCodeProvider(): VersionCodeTracker
}
