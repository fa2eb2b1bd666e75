/*
 * Adapts a no-argument Kotlin lambda to Callable, running it again on each call.
 */
package rx

import java.util.concurrent.Callable

internal class FunctionCallable<T>(private val block: () -> T) : Callable<T> {
    override fun call(): T {
        return block()
    }
}
