package com.evernote.android.arch.appstart

class ProcessProvider(private val legacyProcessResolver: ho.a_2<ProcessResolver>) : gn.b_2<ProcessType> {
    /**
     * Prefers the value set by ProcessNameProvider, then falls back to resolving through
     * ActivityManager.
     */
    override fun get(): ProcessType = resolveProcess(gn.a_2.a(legacyProcessResolver))

    companion object {
        @JvmStatic
        fun resolveProcess(legacyProcessResolver: fn.a_2<ProcessResolver>): ProcessType =
            ProcessType.current ?: with(legacyProcessResolver) {
                get().resolveCurrentProcess()
            } ?: throw IllegalStateException("The process cannot be null")
    }
}
