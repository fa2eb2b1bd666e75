/*
 * Enumerates the main screen's tabs, each paired with an integer code that fromValue turns back
 * into a tab.
 */
package com.obnevio.task.main

enum class MainTab(val value: Int) {

    TAB_TASK(0),          // 任务列表
    TAB_CALENDAR(1),      // 日程
    TAB_TOMATO(2),        // 专注
    TAB_MATRIX(3),        // 四象限
    TAB_MY(4),            // 个人
    TAB_TOMATO_STARTING(5); // 专注启动中

    companion object {
        /**
         * Any code outside 1 to 5, including negatives, maps to TAB_TASK.
         */
        fun fromValue(value: Int): MainTab {
            return when (value) {
                1 -> TAB_CALENDAR
                2 -> TAB_TOMATO
                3 -> TAB_MATRIX
                4 -> TAB_MY
                5 -> TAB_TOMATO_STARTING
                else -> TAB_TASK
            }
        }
    }
}
