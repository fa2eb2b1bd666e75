/*
 * Keeps festival data for the current year available. It first checks the in-memory loadedYears
 * map, falls back to the festival database, and launches FetchFestivalsContinuation on the IO
 * dispatcher only when neither reports the year. The HTTP client and database helper are created
 * lazily on first access, and the fetch is given this view model together with the year.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.task.calendar.helper.FestivalDbHelper
import com.obnevio.task.calendar.helper.FlowBus
import com.obnevio.task.calendar.http.ScheduleApiHolderAlt1
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 节日
 */
class FestivalViewModel(application: Application) : AndroidViewModel(application) {

    private val httpClientLazy = lazy {
        ScheduleApiHolderAlt1()
    }

    private val helperLazy = lazy {
        FestivalDbHelper()
    }

    /**
     * 表示已经获取过了的年份
     */
    internal val loadedYears = mutableMapOf<Int, Boolean>()

    internal val festivalHttpClient: ScheduleApiHolderAlt1
        get() = httpClientLazy.value

    internal val festivalHelper: FestivalDbHelper
        get() = helperLazy.value

    init {
        viewModelScope.launch {
            // 订阅事件总线，收到的事件目前不做处理
            FlowBus.sharedFlow.collect {
                // Returning here only ends handling of the current emission; collection keeps
                // running until viewModelScope is cancelled.
                if (!isActive) return@collect
            }
        }
    }

    fun ensureCurrentYearLoaded() {
        val year = Calendar.getInstance()
                .get(Calendar.YEAR)
        // Any recorded entry is trusted over the database, even false, so an entry of false skips
        // hasFestival and fetches again; only a missing entry queries the database.
        if (loadedYears[year] ?: festivalHelper.hasFestival(year)) return
        viewModelScope.launch(Dispatchers.IO) { FetchFestivalsContinuation(this@FestivalViewModel, year).invoke() }
    }
}
