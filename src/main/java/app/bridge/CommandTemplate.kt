/*
 * Sealed root of the bridge and event templates; name is the method or message id written into
 * scripts.
 */
package app.bridge

sealed class CommandTemplate<out T : BridgeCommandBase>(val name: String) {
    override fun toString() = name
}
