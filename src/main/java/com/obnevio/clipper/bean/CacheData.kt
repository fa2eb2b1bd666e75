/*
 * Holds a cached value and the epoch-millisecond time at which it expires.
 */
package com.obnevio.clipper.bean

data class CacheData<T>(
    val expiration: Long,
    val data: T
)
