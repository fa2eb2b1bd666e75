package com.evernote.android.pagecam

import androidx.core.util.Pools

/**
 * Pool of reusable quads.
 */
internal object QuadPool {
  /**
   * Keeps at most 20 released quads and drops further releases. Releasing an instance already in
   * the pool throws IllegalStateException.
   */
  val pool : Pools.SynchronizedPool<DocArea> =
    Pools.SynchronizedPool(20)
}
