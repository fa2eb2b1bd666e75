package com.obnevio.task.util

import android.content.Context
import android.content.SharedPreferences
import com.evernote.Evernote

/**
 * One-time tips and the first-run guidance of the task screens, kept as flags in shared
 * preferences (all false until set).
 */
object TaskTipUtils {
    private const val PREFS = "task_tip_prefs"
    private const val KEY_GUIDANCE = "guidance_shown"
    private const val KEY_TASK_LIST_HOME_TIP = "task_list_home_tip_shown"
    private const val KEY_TASK_LIST_GUIDE = "task_list_guide_shown"
    private const val KEY_TOMATO_BGM_MAIN_TIP = "tomato_bgm_main_tip_shown"
    private const val KEY_TOMATO_BGM_FRAGMENT_TIP = "tomato_bgm_fragment_tip_shown"

    private fun prefs(): SharedPreferences =
        Evernote.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun get(key: String) = prefs().getBoolean(key, false)

    private fun set(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    @JvmStatic
    fun isGuidanceShown() = get(KEY_GUIDANCE)

    @JvmStatic
    fun markGuidanceShown() = set(KEY_GUIDANCE, true)

    @JvmStatic
    fun isTaskListHomeTipShown() = get(KEY_TASK_LIST_HOME_TIP)

    @JvmStatic
    fun setTaskListHomeTipShown(shown: Boolean) = set(KEY_TASK_LIST_HOME_TIP, shown)

    @JvmStatic
    fun setTaskListGuideShown() = set(KEY_TASK_LIST_GUIDE, true)

    @JvmStatic
    fun isTomatoBgmMainTipShown() = get(KEY_TOMATO_BGM_MAIN_TIP)

    @JvmStatic
    fun setTomatoBgmMainTipShown() = set(KEY_TOMATO_BGM_MAIN_TIP, true)

    @JvmStatic
    fun isTomatoBgmFragmentTipShown() = get(KEY_TOMATO_BGM_FRAGMENT_TIP)

    @JvmStatic
    fun setTomatoBgmFragmentTipShown() = set(KEY_TOMATO_BGM_FRAGMENT_TIP, true)
}
