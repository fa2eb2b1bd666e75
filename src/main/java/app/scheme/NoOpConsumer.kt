/*
 * Consumer that ignores every value, for subscriptions whose result is unused.
 */
package app.scheme

import io.reactivex.functions.Consumer

object NoOpConsumer : Consumer<Any> {
    override fun accept(t: Any) {
    }
}
