package com.obnevio.velvitra.request

import com.obnevio.velvitra.bean.SpaceNotebookNotesBean
import java.util.concurrent.ConcurrentHashMap

/**
 * The user's permission on each note of a space notebook, as the last notebook listing said
 * (note guid to competence level), kept for the running process.
 */
class PermissionCacheManager private constructor() {

    private val permissions = ConcurrentHashMap<String, Map<String, Int>>()

    /** Replaces the permissions known for the notes of [notebookId]. */
    fun savePermissionInfos(notebookId: String, note2competence: Map<String, Int>) {
        permissions[notebookId] = HashMap(note2competence)
    }

    /** Takes the permissions from a notebook listing. */
    fun savePermissionInfo(notebookId: String, info: Any) {
        val competence = (info as? SpaceNotebookNotesBean)?.note2competence ?: return
        savePermissionInfos(notebookId, competence)
    }

    /** Forgets what is known of [notebookId]. */
    fun remove(notebookId: String) {
        permissions.remove(notebookId)
    }

    companion object {
        private val instance = PermissionCacheManager()

        @JvmStatic
        fun getInstance(): PermissionCacheManager = instance
    }
}
