/*
 * Supplies the current ProcessType, preferring the value recorded at startup; only otherwise is
 * the lazily wrapped resolver created and asked, and null from both throws IllegalStateException.
 */
package com.evernote.android.arch.appstart

class ProcessProvider(private val legacyProcessResolver: javax.inject.Provider<ProcessResolver>) : dagger.internal.Factory<ProcessType> {
    override fun get(): ProcessType = resolveProcess(dagger.internal.DoubleCheck.lazy(legacyProcessResolver))

    companion object {
        @JvmStatic
        fun resolveProcess(legacyProcessResolver: dagger.Lazy<ProcessResolver>): ProcessType =
            ProcessType.current ?: with(legacyProcessResolver) {
                get().resolveCurrentProcess()
            } ?: throw IllegalStateException("The process cannot be null")
    }
}
