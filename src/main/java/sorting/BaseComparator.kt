package sorting

/**
 * Comparator base for list sorting: nulls sort first, and two non-null items go to
 * [compareItems].
 */
abstract class BaseComparator<T> : Comparator<T?> {

    override fun compare(o1: T?, o2: T?): Int = when {
        o1 == null && o2 == null -> 0
        o1 == null -> -1
        o2 == null -> 1
        else -> compareItems(o1, o2)
    }

    abstract fun compareItems(o1: T, o2: T): Int
}
