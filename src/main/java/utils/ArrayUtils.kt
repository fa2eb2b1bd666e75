package utils

/** Small helpers for lists handed between screens. */
object ArrayUtils {

    /** Empties [list] when it can be changed (a read-only list is left as it is). */
    @JvmStatic
    fun cleanUp(list: List<*>?) {
        (list as? MutableList<*>)?.clear()
    }
}
