package com.obnevio.library

import com.obnevio.library.bean.Material
import remote.MaterialSyncService

/**
 * Lazily created process-wide singleton that forwards deletions to MaterialSyncService.
 */
class InstanceHolder private constructor() {

    fun deleteMaterial(material: Material, callback: MaterialSyncListener) {
        MaterialSyncService.deleteMaterial(material, callback)
    }

    companion object {
        @Volatile
        private var instance: InstanceHolder? = null

        fun getInstance(): InstanceHolder {
            // Double-checked locking: the volatile field plus a second null check inside the lock
            // means only one instance is ever created.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = InstanceHolder()
                    }
                }
            }
            return instance!!
        }
    }
}
