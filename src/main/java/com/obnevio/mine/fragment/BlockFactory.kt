package com.obnevio.mine.fragment

import io.reactivex.functions.Consumer

/**
 * Error path of the Mine screen's wait for the end of a manual sync: the spinner is hidden and
 * the sync status shown again, as when the sync finishes.
 */
class BlockFactory(private val fragment: MineFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        if (fragment.view != null) {
            fragment.updateSyncStatus()
        }
    }
}
