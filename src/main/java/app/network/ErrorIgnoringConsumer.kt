/*
 * A Throwable consumer whose accept does nothing, shared through one instance and used as the
 * RxJava global error handler.
 */
package app.network

import io.reactivex.functions.Consumer as f_2

internal class ErrorIgnoringConsumer<T> :f_2<Throwable>{
    override fun accept(t: Throwable) {
        //ignore
    }

    companion object {
        @JvmField
        val instance = ErrorIgnoringConsumer<Any>()
    }

}
