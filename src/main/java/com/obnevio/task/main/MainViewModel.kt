/*
 * Holds the main screen's selected tab, persisted in AppPreferences and mirrored in LiveData, and
 * the free-trial state, cached in a StateFlow. Work runs on Dispatchers.Default inside
 * runCatching, so failures are swallowed and callbacks skipped; results return on the main thread.
 * The paywall check refetches trial info only when the cached response code isn't 200, then reads
 * status 1 as active and 2 as ended.
 */
package com.obnevio.task.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.AppPreferences
import com.evernote.util.AppComponents
import com.obnevio.freetrial.FreeTrialInfo
import com.obnevio.freetrial.FreeTrialManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.auth.ServiceLevel

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val freeTrialManager by lazy {
        FreeTrialManager()
    }
    private val freeTrialInfoFlow by lazy { MutableStateFlow(FreeTrialInfo()) }

    //region live data
    val mainTabLiveData by lazy {
        val lastCheckTab =
            AppPreferences.prefLastCheckTab.value
        MutableLiveData(MainTab.fromValue(lastCheckTab))
    }

    /**
     * Falls back to TAB_TASK while the LiveData holds null.
     */
    fun getMainTab(): MainTab =
        mainTabLiveData.value ?: MainTab.TAB_TASK

    fun saveMainTab(type: MainTab) {
        AppPreferences.prefLastCheckTab.asyncSet(type.value)
        // postValue delivers asynchronously, so an immediate getMainTab may still return the
        // previous tab.
        mainTabLiveData.postValue(type)
    }

    //region business logic
    fun checkShowMatrixPaywall(callback: (Boolean, Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {
            runCatching {
                val accountInfo = AppComponents.accountManager().account.info()
                val isPlus = accountInfo.getWorkspace() == ServiceLevel.PLUS
                val response =
                    freeTrialInfoFlow.value.commonResponse
                // A null response also triggers a refetch, since null != 200.
                if (response?.code != 200) {
                    fetchFreeTrailInfoSuspend()
                }
                val active = isFreeTrialActive()
                val ended = isFreeTrialEnded()
                // Example: non-Plus with status 2 gives show=true, ended=true; Plus users never
                // see the dialog.
                val showMatrixDialog = (!isPlus) && (!active)

                withContext(Dispatchers.Main.immediate) {
                    callback(showMatrixDialog, ended)
                }
            }
        }
    }

    fun fetchFreeTrailInfo() {
        viewModelScope.launch(Dispatchers.Default) {
            fetchFreeTrailInfoSuspend()
        }
    }

    internal suspend fun fetchFreeTrailInfoSuspend() {
        runCatching {
            // A null result leaves the cached info unchanged.
            freeTrialManager.fetchFreeTrialInfo()?.let { res ->
                freeTrialInfoFlow.tryEmit(res)
            }
        }
    }

    fun startFreeTrial(callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {
            runCatching {
                // success is true only for a non-null response with code 200, which is also
                // cached.
                val success = freeTrialManager.startFreeTrial()?.takeIf {
                    it.commonResponse?.code == 200
                }?.also {
                    freeTrialInfoFlow.tryEmit(it)
                }?.let {
                    true
                } ?: false
                withContext(Dispatchers.Main.immediate) {
                    // Also requires status 1 after the emit, so a 200 response with another status
                    // reports false.
                    callback(isFreeTrialActive() && success)
                }
            }
        }
    }

    private fun isFreeTrialEnded(): Boolean {
        return runCatching {
            freeTrialInfoFlow.value.freeTrialStatus == 2
        }.getOrDefault(false)
    }

    private fun isFreeTrialActive(): Boolean {
        return runCatching {
            freeTrialInfoFlow.value.freeTrialStatus == 1
        }.getOrDefault(false)
    }
}
//endregion
