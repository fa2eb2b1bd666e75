package com.obnevio.velvitra.request

import app.share3.VelviTraNotebook
import app.velvitra.SpaceNotebookDao

/**
 * Drops what is kept locally of a space notebook that the server no longer lists.
 */
class VelviTraNotebookCacheManager private constructor() {

    /** Removes notebook [notebookId] of space [spaceId]: its note listing, permissions and row. */
    fun deleteCache(spaceId: String, notebookId: String) {
        VelviTraNoteCacheManager.getInstance().removeNotebook(notebookId)
        PermissionCacheManager.getInstance().remove(notebookId)
        SpaceNotebookDao().delete(VelviTraNotebook(notebookId)).onErrorReturnItem(false).blockingSubscribe()
    }

    companion object {
        private val instance = VelviTraNotebookCacheManager()

        @JvmStatic
        fun getInstance(): VelviTraNotebookCacheManager = instance
    }
}
