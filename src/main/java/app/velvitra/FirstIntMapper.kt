/*
 * Maps a pair to its first number, narrowed with toInt.
 */
package app.velvitra

import io.reactivex.functions.Function
import kotlin.Pair as Pair2

object FirstIntMapper : Function<Pair2<out Number, *>, Int> {
    override fun apply(it: Pair2<out Number, *>): Int = it.first.toInt()
}
