package enumutils

/** The constant declared after this one; the last constant is followed by the first. */
inline fun <reified T : Enum<T>> T.next(): T {
    val values = enumValues<T>()
    return values[(ordinal + 1) % values.size]
}
