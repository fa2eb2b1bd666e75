/*
 * Keeps each pair's first string and drops the second, preserving list order.
 */
package app.velvitra

import io.reactivex.functions.Function
import kotlin.Pair as Pair2

object GuidListMapper : Function<List<Pair2<String, *>>, List<String>> {
    override fun apply(it: List<Pair2<String, *>>): List<String> = it.map { pair -> pair.first }
}
