/*
 * Shows a dialog pinned to the screen bottom that lists suggested task titles for one task list as
 * numbered, checkable rows. onViewCreated builds GuideTask items from the titles, fills the shared
 * adapter, and then wires the commit and cancel buttons to listener objects that receive the
 * dialog itself. updateCommitButton reads the adapter's items, so it must run after they are set
 * and again whenever a row's selection changes.
 */
package com.obnevio.task.main.guidance

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.evertask.R
import me.drakeet.multitype.MultiTypeAdapter

class GuideTaskDialog(
    private val taskTitles: List<String>,
    internal val taskListTitle: String,
    internal val taskListGuid: String,
    internal val label: String,
    internal val onCommit: () -> Unit
) : DialogFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    internal val adapter = MultiTypeAdapter()

    /**
     * An empty list gives false, so commit is disabled and greyed out; otherwise one selected
     * GuideTask is enough to enable it in green.
     */
    internal fun updateCommitButton() {
        val existSelect = if (adapter.items.isEmpty()) {
            false
        } else {
            adapter.items.any { spec -> spec is GuideTask && spec.select }
        }
        requireView().findViewById<TextView>(R.id.btn_commit).isEnabled = existSelect
        requireView().findViewById<TextView>(R.id.btn_commit).setTextColor(
            if (existSelect) requireContext().resources.getColor(R.color.green_primary) else requireContext().resources.getColor(R.color.yxcommon_day_a6a6a6)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.event_right_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_guide_build_task_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        val lp: WindowManager.LayoutParams? = dialog?.window?.attributes
        // The height is 75% of the screen, so a 2000 px screen gives 1500 px; a width of -1 is
        // MATCH_PARENT, and the window sits at the bottom.
        lp?.height = (DisplayUtils.getScreenHeight() * 0.75f).toInt()
        lp?.width = -1
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).text = taskListTitle
        adapter.setHasStableIds(true)
        adapter.register(GuideTask::class.java, GuideTaskViewBinder(GuideTaskSelectHandler(this)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        val taskList = mutableListOf<GuideTask>()
        // Null or empty titles are dropped, so the row numbers count only the titles that are
        // shown.
        taskTitles.filterNot { it.isNullOrEmpty() }.forEach {
            taskList.add(GuideTask(it))
        }
        adapter.items = taskList
        adapter.notifyItemRangeChanged(0, taskList.size)
        // Every item starts selected, so commit starts enabled unless no title survived the
        // filter.
        updateCommitButton()
        requireView().findViewById<TextView>(R.id.btn_commit).setOnClickListener(CommitClickListener(this))
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener(
            CancelClickListener(this)
        )
    }
}
