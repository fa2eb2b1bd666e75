/*
 * Lets the user pick one task from a task list and hands it back to the caller as the activity
 * result. The list guid and title come from the starting intent (built by createIntent) or from
 * the data returned to resultLauncher. refreshView asks the view model to load that list's tasks,
 * and its LiveData feeds the adapter. Tapping a task stores it under "selected_task_extra", sets
 * RESULT_OK and finishes. When no task was preselected, onCreate clicks the list button at once so
 * that a list is chosen first.
 */
package com.obnevio.task.tomato

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.Task
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R
import com.obnevio.task.tomato.adapter.TomatoLinkTaskAdapter
import com.obnevio.task.tomato.viewmodel.TomatoLinkTaskViewModel

class TomatoTaskListActivity : EvernoteFragmentActivity() {

    internal var selectedListGuid = ""
    internal var selectedListTitle = ""
    private var selectedTask : Task? = null

    /**
     * Re-reads guid and title from the returned data. A null intent or a missing guid leaves
     * selectedListGuid empty, so this screen closes. Otherwise the tasks of the newly chosen list
     * are reloaded.
     */
    internal val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            readIntentExtras(result.data)
            if(selectedListGuid.isEmpty()) {
                finish()
            } else {
                refreshView()
            }
        }

    private val viewModel by viewModels<TomatoLinkTaskViewModel>()

    /**
     * Lazy, so it is created on first use in onCreate. Its click callback receives the tapped item
     * and returns it under the same key that onCreate reads back at launch.
     */
    private val adapter by lazy {
        TomatoLinkTaskAdapter(this) {
            val resultIntent = Intent()
            resultIntent.putExtra("selected_task_extra", it)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    companion object {

        /**
         * With a null task the intent has no extras, so onCreate sees an empty guid and no
         * preselected task. The keys here must match readIntentExtras and the lookup in onCreate.
         */
        fun createIntent(context : Context, selectedTask : Task?
        ): Intent {
            val intent = Intent(context, TomatoTaskListActivity::class.java)
            selectedTask?.let {
                intent.putExtra("selected_task_list_guid_extra", selectedTask.taskListId)
                intent.putExtra("selected_task_list_title_extra", selectedTask.taskListTitle)
                intent.putExtra("selected_task_extra", selectedTask)
            }
            return intent
        }
    }

    override fun finish() {
        super.finish()
        //去除activity切换动画
        this.overridePendingTransition(0, 0)
    }

    fun readIntentExtras(intent: Intent?) {
        // A null intent or an absent extra yields an empty string rather than null.
        selectedListGuid = intent?.getStringExtra("selected_task_list_guid_extra") ?: ""
        selectedListTitle = intent?.getStringExtra("selected_task_list_title_extra") ?: ""
    }

    fun refreshView() {
        viewModel.loadTasks(selectedListGuid)
        findViewById<TextView>(R.id.text_task_list_title).text = selectedListTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        readIntentExtras(intent)
        findViewById<TextView>(R.id.btn_task_list).setOnClickListener(TomatoTaskListLaunchListener(this))
        findViewById<ImageView>(R.id.btn_cancel).setOnClickListener(TomatoTaskListCloseListener(this))

        findViewById<RecyclerView>(R.id.rv_task_list).run {
            // The qualified receiver is needed because inside run the bare name adapter resolves
            // to RecyclerView.adapter.
            adapter = this@TomatoTaskListActivity.adapter
        }
        viewModel.tasksLiveData.observe(this) {
            adapter.setTasks(it)
        }

        // The serializable extra is only used if it really is a Task; anything else leaves
        // selectedTask null.
        intent.getSerializableExtra("selected_task_extra")?.let {
            if (it is Task) {
                selectedTask = it
            }
        }
        
        if (selectedTask == null) {
            // performClick runs the list button's listener straight away, before the first
            // refreshView.
            findViewById<TextView>(R.id.btn_task_list).performClick()
        }
        // The preselected task, possibly null, reaches the adapter before any tasks are loaded.
        adapter.selectedTask = selectedTask

        refreshView()
    }

    override fun getLayoutId(): Int {
        return R.layout.tomato_task_item_layout
    }

    override fun isPinLockable() = false
}
