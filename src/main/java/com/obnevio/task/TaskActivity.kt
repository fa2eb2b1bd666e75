/*
 * Shows a task list screen in a single fragment. The activity routes the toolbar home tap and the
 * back press to that fragment. A static start method builds the launch intent with the list title
 * and GUID as extras. The fragment is created in onCreate after the layout is set.
 */
package com.obnevio.task

import android.content.Context
import android.os.Bundle
import navigation.IntentHelper as StyleableAttrs
import com.evernote.task.ui.fragment.TaskFragment
import com.obnevio.base.BaseActivity
import com.obnevio.evertask.R

class TaskActivity : BaseActivity() {

    companion object {
        /**
         * A null context starts nothing. The GUID may be null and is still put into the extras.
         */
        @JvmStatic
        fun start(context: Context?, taskListTitle: String, taskListGuid: String?) {
            context?.startActivity(
                StyleableAttrs.createIntent(
                    context,
                    TaskActivity::class.java,
                    arrayOf(
                        "task_list_title_extra" to taskListTitle,
                        "task_list_guid_extra" to taskListGuid
                    )
                )
            )
        }
    }

    override fun onActionBarHomeIconClicked() {
        // The cast needs a TaskFragment in main_frame, which onCreate places there.
        val fragment = supportFragmentManager.findFragmentById(R.id.main_frame) as TaskFragment
        fragment.onFinish()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_frame) as TaskFragment
        // Back is not passed to the superclass, so the activity closes only if the fragment
        // decides to.
        fragment.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)
        showFragment(TaskFragment())
    }

}
