/*
 * Lists the privileges the app can present, each pairing an icon drawable with a title string
 * resource.
 */
package app.privilege

import com.obnevio.evertask.R

/**
 * Both values are Android resource ids; declaration order fixes the order of values() and of
 * ordinals.
 */
enum class Privilege (val iconId: Int, val titleId: Int){
    CLOUD_SYNC(R.drawable.ic_privilege_cloud_sync, R.string.cloud_sync),
    MORE_TODO_LIST(R.drawable.ic_privilege_more_todo_list, R.string.more_todo_list),
    RECURRING_TASK(R.drawable.ic_privilege_recurring_task, R.string.recurring_task),
    MORE_CALENDAR_VIEW(R.drawable.ic_privilege_more_calendar_view, R.string.more_calendar_view),
    SUBSCRIBE_SYSTEM_CALENDAR(R.drawable.ic_privilege_subscribe_system_calendar, R.string.subscribe_system_calendar),
    TOMATO_STATISTICS(R.drawable.ic_privilege_tomato_statistics, R.string.tomato_statistics),
    TOMATO_BGM(R.drawable.ic_privilege_tomato_bgm, R.string.tomato_bgm)
}
