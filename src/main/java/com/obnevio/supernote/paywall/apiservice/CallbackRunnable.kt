/*
 * Wraps a Kotlin lambda as an RxJava Action for use in doFinally.
 */
package com.obnevio.supernote.paywall.apiservice

import io.reactivex.functions.Action as a_2

internal class CallbackRunnable(private val callback: () -> Unit) : a_2 {
	override fun run() {
		callback()
	}
}
