/*
 * Supplies the builder for the component that injects the fragment.
 */
package com.evernote.messaging.notesoverview

interface SharedWithMeComponentProvider {
    fun componentBuilder(): SharedWithMeComponent.Builder
}
