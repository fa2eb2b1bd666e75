/*
 * Keep-annotated event holding a sync type restricted by @Type, defaulting to 0.
 */
package com.obnevio.library.http

import androidx.annotation.Keep

import material.Type

@Keep
class SyncEvent {
    @Type
    var syncType = 0
}
