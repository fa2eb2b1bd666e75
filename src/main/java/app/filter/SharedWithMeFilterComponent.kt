/*
 * Declares a component that injects into a SharedWithMeFilterFragment, with a builder that takes
 * the fragment before build creates the component.
 */
package app.filter

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

interface SharedWithMeFilterComponent {
    fun inject(fragment: SharedWithMeFilterFragment)

    interface SharedWithMeFilterComponentBuilder {
        fun fragment(fragment: SharedWithMeFilterFragment): SharedWithMeFilterComponentBuilder
        fun build(): SharedWithMeFilterComponent
    }
}
