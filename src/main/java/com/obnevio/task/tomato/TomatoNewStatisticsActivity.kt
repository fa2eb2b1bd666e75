package com.obnevio.task.tomato

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.tomato.StatisticsPeriod
import app.tomato.TomatoStatisticsHelper

/**
 * The focus statistics screen: opens the statistics page of all focus time (the web view of
 * [TomatoStatisticsHelper]) and leaves this entry.
 */
class TomatoNewStatisticsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TomatoStatisticsHelper.openStatisticsSafely(this, StatisticsPeriod.STATISTICS_TOTAL)
        finish()
    }
}
