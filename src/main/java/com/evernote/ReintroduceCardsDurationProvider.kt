/*
 * Factory that returns the reintroduce-cards duration preference, reading it again on each get,
 * and hands out one shared instance from create.
 */
package com.evernote

class ReintroduceCardsDurationProvider : dagger.internal.Factory<Any> {
    override fun get(): Any = AppPreferences.reintroduceCardsDuration

    companion object {
        private val INSTANCE = ReintroduceCardsDurationProvider()

        @JvmStatic
        fun create(): ReintroduceCardsDurationProvider = INSTANCE
    }
}
