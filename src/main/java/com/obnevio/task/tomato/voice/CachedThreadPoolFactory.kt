/*
 * Function object creating a cached thread pool, used as a lazy initializer.
 */
package com.obnevio.task.tomato.voice

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object CachedThreadPoolFactory : () -> ExecutorService {
    override fun invoke() = Executors.newCachedThreadPool()
}
