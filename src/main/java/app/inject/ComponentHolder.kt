/*
 * Lets an implementer expose a single component object of type Component.
 */
package app.inject

interface ComponentHolder<Component> {

    val component: Component
}
