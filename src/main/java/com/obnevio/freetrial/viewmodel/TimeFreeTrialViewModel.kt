/*
 * Publishes the fixed list of privileges for the time-limited free trial screen; observers of
 * features receive it only once loadFeatures runs.
 */
package com.obnevio.freetrial.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.privilege.Privilege

class TimeFreeTrialViewModel : ViewModel() {
    val features: MutableLiveData<List<Privilege>> = MutableLiveData()

    fun loadFeatures() {
        // Assigning value must happen on the main thread, and each call replaces the list with the
        // same seven entries.
        features.value = arrayListOf<Privilege>().apply {
            add(Privilege.CLOUD_SYNC)
            add(Privilege.MORE_TODO_LIST)
            add(Privilege.RECURRING_TASK)
            add(Privilege.MORE_CALENDAR_VIEW)
            add(Privilege.SUBSCRIBE_SYSTEM_CALENDAR)
            add(Privilege.TOMATO_STATISTICS)
            add(Privilege.TOMATO_BGM)
        }
    }
}
