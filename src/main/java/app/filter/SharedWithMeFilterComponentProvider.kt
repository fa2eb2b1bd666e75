/*
 * Supplies the builder used to create a SharedWithMeFilterComponent.
 */
package app.filter

interface SharedWithMeFilterComponentProvider {
    fun getComponentBuilder(): SharedWithMeFilterComponent.SharedWithMeFilterComponentBuilder
}
