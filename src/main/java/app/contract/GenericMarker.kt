package app.contract

/**
 * Tells whether an item of type T is marked (e.g. a chosen tag in a selection list).
 */
interface GenericMarker<T> {
    fun mark(item: T): Boolean
}
