/*
 * getInstance builds the single instance on its first call, using double-checked locking. The
 * holder keeps no state, and each delete call goes straight to MaterialTransfer with the caller's
 * listener.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import material.MaterialTransfer

/**
 * Lazily created process-wide singleton that forwards deletions to MaterialTransfer (the server delete).
 */
class InstanceHolder private constructor() {

    fun deleteMaterial(material: Material, callback: MaterialSyncListener) {
        MaterialTransfer.deleteMaterial(material, callback)
    }

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var instance: InstanceHolder? = null

        fun getInstance(): InstanceHolder {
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
