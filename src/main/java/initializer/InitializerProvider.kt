/*
 * Supplies an initializer string asynchronously, as an RxJava Single that emits one value.
 */
package initializer

import io.reactivex.Single

interface InitializerProvider {
    fun generateInitializer(): Single<String>
}
