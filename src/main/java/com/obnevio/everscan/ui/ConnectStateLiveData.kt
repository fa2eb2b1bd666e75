/*
 * One shared LiveData instance carrying a string-to-boolean map, with a separate lazily created
 * concurrent map in the companion object.
 */
package com.obnevio.everscan.ui

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

class ConnectStateLiveData private constructor() : MutableLiveData<Map<String, Boolean>>() {

    companion object {
        val connectStates by lazy { ConcurrentHashMap<String, Boolean>() }

        val instance = ConnectStateLiveData()
    }
}
