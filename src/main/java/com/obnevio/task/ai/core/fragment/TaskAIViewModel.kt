/*
 * Holds screen state for the AI task feature: the usage quota from the server, a count of started
 * but unreleased requests, three selection toggles and a last-update time. The remaining count is
 * the server's rest times minus that count, never below zero. Callers pair acquireRequest when a
 * request starts with releaseRequest when it ends.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.task.ai.core.net.TaskAIRegistrationRepository
import com.obnevio.task.ai.core.net.model.LimitCountModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class TaskAIViewModel : ViewModel() {

    var outputMode = 1

    private val client: TaskAIRegistrationRepository by lazy { TaskAIRegistrationRepository() }

    var lastRequestIndex = 0

    val limitCount = MutableLiveData<LimitCountModel>()

    /**
     * The AtomicInteger is changed in place, so the flow's value object is never replaced.
     */
    private val inFlightCount = MutableStateFlow(AtomicInteger(0))

    val errorCode = MutableLiveData<Int?>()

    /**
     * 数据最后更新时间
     */
    val lastUpdateTime = MutableLiveData<Long>()

    private val requestLock by lazy { AtomicBoolean(false) }

    val selections = MutableLiveData<List<Boolean>>().apply {
        value = listOf(false, false, false)
    }

    fun isRequesting(): Boolean {
        return requestLock.get()
    }

    fun markUpdated() {
        lastUpdateTime.postValue(System.currentTimeMillis())
    }

    fun requestLimitCount() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                client.requestAICounter()
            }
            // Only flips false to true, after the first counter response, and nothing shown sets
            // it back.
            requestLock.compareAndSet(false, true)
            // A null result and a failed one both reach the else branch; a null result posts a
            // null code.
            if (result?.isSuccess() == true) {
                limitCount.postValue(result.data)
            } else {
                errorCode.postValue(result?.status?.code)
            }
        }
    }

    fun acquireRequest() {
        inFlightCount.value.incrementAndGet()
    }

    fun releaseRequest() {
        // Keeps the count from going below zero on unmatched releases.
        if (inFlightCount.value.get() <= 0) {
            return
        }
        inFlightCount.value.decrementAndGet()
    }

    /**
     * 获取剩余次数
     */
    fun getRemainingTimes(): Int {
        // For example, 5 rest times and 2 in flight give 3, while 1 and 3 give -2, which returns
        // 0.
        val reset = (limitCount.value?.restTimes() ?: 0) - inFlightCount.value.get()
        if (reset > 0) {
            return reset
        }
        return 0
    }

    fun ensureLimitCount() {
        // Only checks whether a value has been posted, not whether a fetch is already running.
        if (limitCount.value == null) {
            requestLimitCount()
        }
    }

    fun setSelection(index: Int, selected: Boolean) {
        // A null list or an out-of-range index is ignored. A changed copy is assigned, which sets
        // the value synchronously, so the call belongs on the main thread.
        val current = selections.value ?: return
        if (index !in current.indices) {
            return
        }
        selections.value = current.toMutableList().apply {
            this[index] = selected
        }
    }
}
