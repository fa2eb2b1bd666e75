/*
 * Stores one task setting per account as JSON in preferences, under "task_setting_key_" plus the
 * active user id. Loading parses the stored string with Gson. If the result is missing or fails
 * invalid(), it is replaced by a default four-quadrant layout, and the quadrants are then sorted
 * by sortIndex. Any exception during loading also yields the default. Saving serializes the model
 * to JSON and writes it under the same key, and any failure is dropped.
 */
package com.obnevio.task.main.helper

import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.task.main.model.TaskSettingModel
import com.obnevio.task.matrix.model.MatrixItem
import com.obnevio.utils.NoAccountPrefs

object TaskSettingHelper {

    private val gson by lazy { Gson() }

    /**
     * Each call stamps a fresh updateTime from the current clock.
     */
    private fun createDefaultSetting(): TaskSettingModel {
        // default quadrant layout
        val quadrants =
            mutableListOf(
                MatrixItem(3, 1),
                MatrixItem(2, 2),
                MatrixItem(1, 3),
                MatrixItem(0, 4)
            )

        return TaskSettingModel(0, quadrants, System.currentTimeMillis())
    }

    fun loadTaskSetting(): TaskSettingModel {
        // The getOrDefault argument is evaluated before the call, so a default setting is built on
        // every load, even when parsing succeeds.
        return kotlin.runCatching {
            val key = "task_setting_key_" + getCurrentUserId()
            val string = NoAccountPrefs.getString4(Evernote.getEvernoteApplicationContext(), key)
            // Gson's fromJson returns null for a null or empty input string, so "nothing stored
            // yet" reaches the null branch below rather than throwing.
            var taskSettingModel = gson.fromJson(string, TaskSettingModel::class.java)
            if (taskSettingModel == null || taskSettingModel.invalid()) {
                taskSettingModel = createDefaultSetting()
            }
            // Replaces the list with a sorted copy, so callers always receive quadrants in
            // ascending sortIndex order, whatever the stored order was.
            taskSettingModel
                .apply { quadrants = quadrants.sortedWith(compareBy { it.sortIndex }) }
        }.getOrDefault(createDefaultSetting())
    }

    private fun getCurrentUserId(): Int {
        // When the account lookup throws, the id falls back to 0, so load and save then share the
        // key "task_setting_key_0".
        return runCatching {
            AppComponents.accountManager().activeAccountOrDefault.userId
        }.getOrDefault(0)
    }

    fun saveTaskSetting(model: TaskSettingModel) {
        runCatching {
            val key = "task_setting_key_" + getCurrentUserId()
            val string = gson.toJson(model)
            NoAccountPrefs.putString(Evernote.getEvernoteApplicationContext(), key, string)
        }
    }
}
