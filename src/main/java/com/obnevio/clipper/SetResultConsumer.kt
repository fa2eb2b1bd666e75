/*
 * Adapts a Kotlin function to an RxJava Consumer by passing each received set to it.
 */
package com.obnevio.clipper

import io.reactivex.functions.Consumer

internal class SetResultConsumer constructor(
    private val callback: Function1<Set<String>, Unit>
) : Consumer<Set<String>> {

    override fun accept(set: Set<String>?) {
        this.callback.invoke(set!!)
    }
}
