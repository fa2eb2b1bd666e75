package app.contract

/**
 * Declares no members; it only tags a type with T.
 */
interface GenericMarker<T>
