/*
 * Fetches one year's holiday list from the festival service and stores it locally. invoke sends
 * the year as a parameter, with a user-agent header plus the client's auth headers, and calls
 * getHolidays. On a successful response with a body, it writes every returned festival inside one
 * helper transaction and then refreshes HolidayCalendar. If the list is empty and the code is 0,
 * it marks the year in loadedYears instead. Any exception thrown in the block is caught and only
 * logged.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.util.HolidayCalendar
import logging.Logger2
import net.UserAgentInterceptor

/**
 * 从 FestivalViewModel.getFestivalByYear 抽取
 */
internal class FetchFestivalsContinuation(
    private val viewModel: FestivalViewModel, private val year: Int
) {
    suspend fun invoke() {
        runCatching {
            val festivalHttpClient = viewModel.festivalHttpClient
            val params = mutableMapOf("year" to year.toString())
            val headers = mutableMapOf("userAgent" to UserAgentInterceptor.getUserAgent())
            headers.putAll(festivalHttpClient.buildAuthHeaders())
            val response = festivalHttpClient.api.getHolidays(headers, params)
            if (response.isSuccessful && response.body() != null) {
                val festivalResponse = response.body()
                // The year in the response is used first, with the requested year as the fallback;
                // this year is stamped on every festival and is the loadedYears key.
                val responseYear = festivalResponse?.year ?: year
                val festivals = festivalResponse?.data ?: emptyList()
                val code = festivalResponse?.code

                if (festivals.isNotEmpty()) {
                    // 更新数据库
                    with(viewModel.festivalHelper) {
                        beginTransaction()
                        try {
                            festivals.forEach {
                                it.year = responseYear
                                // 更新不到已有记录则写入
                                if (updateFestival(it) == 0) {
                                    insertFestival(it)
                                }
                            }
                            setTransactionSuccessful()
                        } finally {
                            // endTransaction runs even if an update or insert throws.
                            endTransaction()
                        }
                    }
                    HolidayCalendar.refresh()
                } else if (code != null && code == 0) {
                    viewModel.loadedYears[responseYear] = true
                }
            }
        }.onFailure {
            val logger = Logger2.INSTANCE
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "FestivalViewModel getFestivalByYear error $it")
            }
        }
    }
}
