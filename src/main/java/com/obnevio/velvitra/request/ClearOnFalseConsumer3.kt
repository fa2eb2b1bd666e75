/*
 * A false flag sets the holder's element to null, while a true flag keeps whatever value the
 * holder already has.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class ClearOnFalseConsumer3 constructor(private val ref: Ref.ObjectRef<Any?>) : Consumer<Boolean> {
    override fun accept(flag: Boolean) {
        if (!flag) {
            ref.element = null
        }
    }
}
