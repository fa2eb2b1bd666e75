/*
 * Supplies the subcomponent builder that the activity looks up through ServiceLocator.
 */
package com.evernote.android.ce.formdialogrequest

interface ComponentProvider {
    fun builder(): Component.Builder
}
