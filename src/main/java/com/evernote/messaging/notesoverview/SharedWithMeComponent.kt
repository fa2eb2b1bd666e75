/*
 * Injection contract: the builder takes the fragment, build returns the component, and inject then
 * fills the fragment.
 */
package com.evernote.messaging.notesoverview

interface SharedWithMeComponent {

    interface Builder {
        fun fragment(fragment: SharedWithMeFragment): Builder
        fun build(): SharedWithMeComponent
    }

    fun inject(fragment: SharedWithMeFragment)
}
