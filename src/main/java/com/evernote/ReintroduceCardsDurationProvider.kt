package com.evernote

/**
 * Shared single instance. Each get() reads the preference again.
 */
class ReintroduceCardsDurationProvider : gn.b_2<Any> {
    override fun get(): Any = Pref.REINTRODUCE_CARDS_DURATION

    companion object {
        private val INSTANCE = ReintroduceCardsDurationProvider()

        @JvmStatic
        fun create(): ReintroduceCardsDurationProvider = INSTANCE
    }
}
