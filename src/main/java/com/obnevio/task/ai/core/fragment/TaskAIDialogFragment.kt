/*
 * Shows a bottom-aligned dialog that pages through three AI result lists and lets the user apply
 * the checked items, in one mode together with a task list chosen through another activity.
 * showDialog builds the fragment with its arguments and callback. onViewCreated stores the type in
 * the activity-scoped TaskAIViewModel and wires the pager, tabs and buttons to listener and
 * observer objects, which work back through the internal read and refresh methods. The view
 * model's lastRequestIndex picks which page the button and report updates inspect. The soft input
 * mode saved when the view is created is restored on dismiss.
 */
package com.obnevio.task.ai.core.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.evernote.payment.CommonTypeConverters
import com.evernote.ui.helper.DisplayUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.evertask.R
import com.obnevio.task.util.ToastUtils2

class TaskAIDialogFragment : DialogFragment() {

    companion object {
        /**
         * Returns null without an activity. If a visible dialog already holds the tag, that
         * instance is returned and the new input, title, guid, type and callback are ignored.
         */
        @JvmStatic
        fun showDialog(
            activity: FragmentActivity?,
            inputStr: String?,
            title: String?,
            guid: String?,
            type: Int,
            resultCallback: ((List<String>, String, String, Int) -> Unit)?
        ): TaskAIDialogFragment? {
            if (activity == null) {
                return null
            }

            val tag = "TaskAIDialogFragment"
            val existing = activity.supportFragmentManager.findFragmentByTag(tag)
            if (existing != null) {
                if (existing.isVisible) {
                    return existing as TaskAIDialogFragment
                }
                // A stale, non-visible instance is removed at once so the new one can reuse the
                // tag; any failure of that commit is swallowed and the new dialog is still shown.
                runCatching {
                    activity.supportFragmentManager.beginTransaction().remove(existing)
                        .commitNowAllowingStateLoss()
                }
            }
            val fragment = TaskAIDialogFragment().apply {
                arguments = bundleOf(
                    "TYPE_KEY" to type
                ).apply {
                    // A null input becomes an empty string, while a null title or guid is simply
                    // left out so onViewCreated falls back to its own defaults.
                    putString("TYPE_INPUT_KEY", inputStr ?: "")
                    if (title != null) putString("TYPE_TITLE_KEY", title)
                    if (guid != null) putString("TYPE_GUID_KEY", guid)
                }
                // The callback is kept only in a field, not in the arguments bundle, so it exists
                // only on the instance built here.
                this.resultCallback = resultCallback
            }
            fragment.show(activity.supportFragmentManager, tag)
            return fragment
        }
    }

    private val viewModel: TaskAIViewModel by activityViewModels()
    private var resultCallback: ((List<String>, String, String, Int) -> Unit)? = null
    private var tabIndex = 0
    private var savedSoftInputMode: Int = 0
    private var taskListTitle: String = ""
    private var taskListGuid: String = ""

    /**
     * Computed on first use and then fixed for this instance; it depends on outputMode, so
     * onViewCreated must set outputMode before the first tracking call reads it.
     */
    private val eventPrefix by lazy {
        if (viewModel.outputMode == 1) {
            "task_creat"
        } else {
            "list_creat"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ai_dialog_style);
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = requireActivity()
        // Remembered before the dialog changes anything, so onDismiss can put the activity's soft
        // input mode back.
        savedSoftInputMode = activity.window.attributes.softInputMode
        return inflater.inflate(R.layout.dialog_ai_task_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        runCatching {
            val layoutParams = dialog?.window?.attributes
            layoutParams?.gravity = Gravity.BOTTOM
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // 根据模式设置不同高度
            val heightRatio = if (viewModel.outputMode == 1) 0.9f else 0.8f
            // For example, a 2000 px screen gives a 1800 px dialog in mode 1 and 1600 px
            // otherwise.
            layoutParams?.height = (DisplayUtils.getScreenHeight() * heightRatio).toInt()
            dialog?.window?.attributes = layoutParams
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                val selectedGuid = data?.getStringExtra("selected_task_list_guid_extra")
                val selectedTitle = data?.getStringExtra("selected_task_list_title_extra")

                // Both extras must be non-empty; otherwise the current task list stays as it was.
                if (!selectedGuid.isNullOrEmpty() && !selectedTitle.isNullOrEmpty()) {
                    taskListGuid = selectedGuid
                    taskListTitle = selectedTitle
                    // Only the toast text is shortened: a 21-character title shows its first 10
                    // characters plus "...", while the full title is stored and shown in the title
                    // view.
                    val showTitle = if (selectedTitle.length > 10) {
                        selectedTitle.substring(0, 10) + "..."
                    } else {
                        selectedTitle
                    }
                    ToastUtils2.showToast(
                        getString(
                            R.string.task_ai_list_selected, showTitle
                        )
                    )
                    updateTitleView()
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.outputMode = arguments?.getInt("TYPE_KEY") ?: 1
        CommonTypeConverters.trackEvent(eventPrefix, "show", "")
        // Each observer gets this fragment and is bound to its lifecycle, so updates stop once the
        // fragment is destroyed.
        viewModel.limitCount.observe(this, LimitCountObserver(this))
        viewModel.lastUpdateTime.observe(this, StatusRefreshObserver(this))
        viewModel.selections.observe(this, ReportVisibilityObserver(this))
        viewModel.requestLimitCount();
        val type = arguments?.getInt("TYPE_KEY") ?: 1
        view.findViewById<AppCompatTextView>(R.id.tv_ai_help)
            .setOnClickListener(HelpClickListener(this))
        // Only type 1 shows the target task list; the inbox title and the "default" guid apply
        // when showDialog got no title or guid.
        if (type == 1) {
            taskListTitle = arguments?.getString("TYPE_TITLE_KEY") ?: getString(R.string.task_inbox)
            taskListGuid = arguments?.getString("TYPE_GUID_KEY") ?: "default"
            view.findViewById<AppCompatTextView>(R.id.tv_task_list_title).setOnClickListener(
                TaskListClickListener(this)
            )
            updateTitleView()
        }
        // Reading pagerAdapter here creates the three result pages for the first time.
        view.findViewById<ViewPager2>(R.id.view_pager).adapter = pagerAdapter
        view.findViewById<TabLayout>(R.id.tab_layout)
            .addOnTabSelectedListener(TabSelectedListener(this))
        // 关联 ViewPager 和 TabLayout
        TabLayoutMediator(
            view.findViewById<TabLayout>(R.id.tab_layout),
            view.findViewById<ViewPager2>(R.id.view_pager), TabConfigurationStrategy(this)
        ).attach()
        view.findViewById<AppCompatTextView>(R.id.btn_select_all).setOnClickListener(
            SelectAllClickListener(this)
        )
        view.findViewById<AppCompatTextView>(R.id.btn_cancel).setOnClickListener(
            CancelClickListener(this)
        )
        view.findViewById<AppCompatTextView>(R.id.btn_apply).setOnClickListener(ApplyClickListener(this))
        view.findViewById<AppCompatTextView>(R.id.tv_ai_report)
            ?.setOnClickListener(ReportClickListener(this))
        updateSelectAllButton()
        updateApplyButton()
    }

    internal fun onTabSelected(index: Int) {
        runCatching {
            viewModel.lastRequestIndex = tabIndex
            CommonTypeConverters.trackEvent(
                eventPrefix, "tab_click", viewModel.lastRequestIndex.toString()
            )
            updateApplyButton()
            updateSelectAllButton()
            updateReportVisibility()
        }
    }

    /**
     * Does nothing when selections has no value yet or lastRequestIndex falls outside it;
     * otherwise the report link is visible exactly when the selection flag for the current page is
     * true.
     */
    private fun updateReportVisibility() {
        val selections = viewModel.selections.value ?: return

        val index = viewModel.lastRequestIndex
        if (selections.isNotEmpty() && index >= 0 && index < selections.size) {
            val hasSelection = selections[index]
            view?.findViewById<AppCompatTextView>(R.id.tv_ai_report)?.isVisible =
                hasSelection
        }
    }

    private fun updateApplyButton() {
        val tabFragment = currentResults
        // Only items that are AIResultItem count; the apply button is enabled only while at least
        // one is selected.
        val count = tabFragment.filterIsInstance<AIResultItem>()
            .filter { it.isChecked() }.size
        requireView().findViewById<AppCompatTextView>(R.id.btn_apply).let {
            val isEnable = count > 0
            it.isEnabled = isEnable
            it.alpha = if (isEnable) 1.0f else 0.3f
        }
    }

    /**
     * Enabled whenever the current page has any items. It is drawn at full alpha when every bullet
     * AIResultItem is checked, which also holds for a non-empty page with no bullet items, since
     * all() on an empty list is true.
     */
    private fun updateSelectAllButton() {
        val tabFragment = currentResults
        requireView().findViewById<AppCompatTextView>(R.id.btn_select_all).let {
            it.isEnabled = tabFragment.isNotEmpty()
            val isSelectAll = tabFragment.isNotEmpty() && tabFragment.filterIsInstance<AIResultItem>()
                .filter { i -> i.isBulletItem() }.all { i -> i.isChecked() }
            it.alpha = if (isSelectAll) 1.0f else 0.3f
        }
    }

    /**
     * Needs a live view, because requireView throws otherwise; it is called both at setup and
     * after a task list is picked.
     */
    private fun updateTitleView() {
        val tvTargetTaskList = requireView().findViewById<AppCompatTextView>(R.id.tv_task_list_title)
        val underline = requireView().findViewById<View>(R.id.underline)
        underline.visibility = View.VISIBLE
        tvTargetTaskList.text = taskListTitle
        tvTargetTaskList.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Without a fragment manager the method returns before super, the callback and the soft
        // input restore.
        if (this.fragmentManager == null) {
            return
        }
        super.onDismiss(dialog)
        // In mode 2 every dismissal reports an empty result list and blank strings, along with the
        // stored tab index.
        if (viewModel.outputMode == 2) {
            resultCallback?.invoke(emptyList(), "", "",tabIndex)
        }
        // 恢复软键盘模式
        runCatching {
            requireActivity().window.setSoftInputMode(savedSoftInputMode)
        }
    }

    // 定义结果类型集合
    private val pagerAdapter: PagerAdapter by lazy {
        // Evaluated lazily, so the arguments are read at the first access rather than at
        // construction.
        val arguments = arguments

        val inputStr = arguments?.getString("TYPE_INPUT_KEY")
        // 只有第一页接收输入内容
        val adapter = PagerAdapter(
            this, listOf(
                TaskAiResultFragment.newInstance(
                    0, inputStr
                ), TaskAiResultFragment.newInstance(
                    1,
                    null
                ), TaskAiResultFragment.newInstance(
                    2, null
                )
            )
        )
        adapter
    }

    /**
     * Indexes the adapter's page list by lastRequestIndex; a value outside 0 to 2 throws, and the
     * cast assumes every page is a TaskAiResultFragment.
     */
    private val currentResultFragment: TaskAiResultFragment
        get() {
            return pagerAdapter.fragments[viewModel.lastRequestIndex] as TaskAiResultFragment
        }

    private val currentResults: List<*>
        get() = currentResultFragment.items

    // Read by the listeners and observers of this package.
    internal fun readViewModel(): TaskAIViewModel = viewModel

    internal fun readEventPrefix(): String = eventPrefix

    internal fun readResultFragment(): TaskAiResultFragment = currentResultFragment

    internal fun readResultFragmentList(): List<*> = currentResults

    internal fun readResultCallback(): ((List<String>, String, String, Int) -> Unit)? = resultCallback

    internal fun readTabIndex(): Int = tabIndex

    internal fun readTaskListTitle(): String = taskListTitle

    internal fun readTaskListGuid(): String = taskListGuid

    internal fun readResultLauncher() = resultLauncher

    /**
     * The value set here is what onTabSelected copies into lastRequestIndex and what onDismiss
     * passes to the callback.
     */
    internal fun setTabIndex(index: Int) {
        tabIndex = index
    }

    /**
     * These wrappers let the listeners and observers repaint the buttons and report link after
     * they change the selection state.
     */
    internal fun refreshApplyButton() = updateApplyButton()

    internal fun refreshSelectAllButton() = updateSelectAllButton()

    internal fun refreshReportVisibility() = updateReportVisibility()
}
