/*
 * Lets the user type an AI request of at most 200 characters and lists the results as bullet and
 * summary rows. An activity-scoped TaskAIViewModel holds outputMode and the request and limit
 * state. A fragment-scoped TaskAIResultViewModel supplies the results, the input text and the
 * error codes. onViewCreated wires up the observers, text watcher, row binders and send listener,
 * and each is given this fragment so it can reach back through the internal members at the end. A
 * send starts at iv_enter, either tapped or clicked by autoSubmit, and finishLoading undoes the
 * loading state afterwards.
 */
package com.obnevio.task.ai.core.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.database.dao.DimensionUtil
import com.obnevio.evertask.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter

class TaskAiResultFragment : Fragment() {
    companion object {
        /**
         * Stores the tab under CREATE_AI_TAB and adds TYPE_INPUT_KEY only when inputStr is
         * non-null; onViewCreated treats a missing tab as 0.
         */
        fun newInstance(i: Int, inputStr: String?): TaskAiResultFragment {
            val bundle = Bundle().apply {
                putInt("CREATE_AI_TAB", i)
                inputStr?.let { putString("TYPE_INPUT_KEY", it) }
            }
            val fragment = TaskAiResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Computed once, on first access: outputMode 1 gives "task_creat" and any other value gives
     * "list_creat". Later changes to outputMode are not picked up.
     */
    internal val createType by lazy {
        if (taskAIViewModel.outputMode == 1) "task_creat" else "list_creat"
    }
    /**
     * Scoped to the host activity, whereas the result view model below lives only as long as this
     * fragment.
     */
    private val taskAIViewModel: TaskAIViewModel by activityViewModels()

    private val taskAIResultViewModel: TaskAIResultViewModel by viewModels()
    private val adapter: MultiTypeAdapter =
        MultiTypeAdapter()

    val items: List<*>
        get() {
            return adapter.items
        }
    val inputText: String
        get() {
            // Falls back to an empty string while the LiveData has no value.
            return taskAIResultViewModel.contentText.value ?: ""
        }

    private fun showError(error: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_error).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_error).text = error
    }

    private fun hideError() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_error).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tv_error).text = ""
    }

    private fun hideKeyboard() {
        val inputMethodManager = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
        inputMethodManager?.hideSoftInputFromWindow(
            requireView().findViewById<AppCompatEditText>(
                R.id.et_input
            ).windowToken, 0
        )
    }

    private fun setEnterButtonEnabled(enabled: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.iv_enter).isEnabled = enabled
        // A disabled button is also dimmed to 0.3 alpha.
        requireView().findViewById<AppCompatImageView>(R.id.iv_enter).alpha = if (enabled) 1.0f else 0.3f
    }

    internal fun setInputEnabled(enabled: Boolean) {
        // Hides the keyboard whether the field is being enabled or disabled.
        hideKeyboard()
        requireView().findViewById<AppCompatEditText>(R.id.et_input).isEnabled = enabled
    }

    // Restores the input controls once a request is done and updates the request state.
    private fun finishLoading(finished: Boolean) {
        setEnterButtonEnabled(true)
        hideKeyboard()
        requireView().findViewById<AppCompatEditText>(R.id.et_input).isEnabled = true
        // The rotation is cleared before the indicator is hidden; onResume restarts it only while
        // the indicator is visible.
        requireView().findViewById<AppCompatImageView>(R.id.iv_loading).clearAnimation()
        requireView().findViewById<AppCompatImageView>(R.id.iv_loading).visibility = View.GONE
        taskAIViewModel.releaseRequest()
        taskAIViewModel.requestLimitCount()
        taskAIViewModel.markUpdated()
    }

    fun refreshItems() {
        // Rebinds every row from 0 to itemCount - 1 without replacing the list.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }


    /** Shows the parsed results as the list rows. */
    internal fun onListLoaded(results: List<BaseAIResultItem>) {
        // toMutableList gives the adapter a mutable list, which clearAdapterItems relies on when
        // it clears in place.
        adapter.items = results.toMutableList()
        adapter.notifyDataSetChanged()
    }

    internal fun clearAdapterItems() {
        adapter.items.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns a Result instead of throwing. It acts only on non-empty input when taskType is 0,
     * which happens only for tab 0 as set in onViewCreated. It fills et_input and clicks iv_enter,
     * so the send runs through the same SendClickListener as a tap.
     */
    fun autoSubmit(inputStr: String) = kotlin.runCatching {
        if (inputStr.isNotEmpty()) {
            if (taskAIResultViewModel.taskType == 0) {
                // Main.immediate runs at once when already on the main thread. The inner
                // runCatching swallows failures, such as requireView throwing after the view is
                // gone, and the keyboard is hidden 300 ms after the click.
                lifecycleScope.launch(Dispatchers.Main.immediate) {
                    runCatching {
                        requireView().findViewById<AppCompatEditText>(R.id.et_input).setText(inputStr)
                        requireView().findViewById<AppCompatImageView>(R.id.iv_enter).performClick()
                        delay(300)
                        hideKeyboard()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ADJUST_NOTHING is set on the whole activity window, so the layout is neither resized nor
        // panned when the keyboard opens.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return inflater.inflate(R.layout.layout_task_ai_fragment_result, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<AppCompatImageView>(R.id.iv_loading).visibility ==
            View.VISIBLE) {
            // Reuses the animation already attached to the view, or else loads rotate_loading.
            val loadingAnim = requireView().findViewById<AppCompatImageView>(R.id.iv_loading).animation ?: AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_loading)
            requireView().findViewById<AppCompatImageView>(R.id.iv_loading)
                .startAnimation(loadingAnim)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(
            view,
            InsetsPassThroughListener
        )
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        taskAIResultViewModel.resultList.observe(viewLifecycleOwner, ResultListObserver(this))
        taskAIViewModel.limitCount.observe(viewLifecycleOwner, LimitUnavailableObserver(this))
        taskAIResultViewModel.errorCode.observe(viewLifecycleOwner, ErrorObserver(this))
        /* end livedata viewmodel init logic*/
        requireView().findViewById<AppCompatEditText>(R.id.et_input).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        requireView().findViewById<AppCompatEditText>(R.id.et_input)
            .addTextChangedListener(WordCountWatcher(this))
        adapter.register(BulletItem::class.java,
            ResultItemBinder(SelectionToggleHandler(this)))
        adapter.register(SummaryItem::class.java, AIGroupItemBinder())
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        // The first row gets 6dp below only, and every other row gets 6dp above and below.
        // Neighbouring rows therefore sit 12dp apart (6 + 6), and the list has no top gap.
        // NO_POSITION (-1) falls to the else branch.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position: Int = parent.getChildAdapterPosition(view)
                    if (position == 0) {
                        outRect.set(0, 0, 0, DimensionUtil.dpToPx(parent.context, 6f))
                    } else {
                        outRect.set(
                            0,
                            DimensionUtil.dpToPx(parent.context, 6f),
                            0,
                            DimensionUtil.dpToPx(parent.context, 6f))
                    }
                }
            })
        requireView().findViewById<AppCompatImageView>(R.id.iv_enter).setOnClickListener(SendClickListener(this))
        // The button starts disabled. The setText below then fires the WordCountWatcher added
        // above, after this call has run.
        setEnterButtonEnabled(false)
        val inputStr = arguments?.getString("TYPE_INPUT_KEY")
        if (!inputStr.isNullOrEmpty()) {
            requireView().findViewById<AppCompatEditText>(R.id.et_input).setText(inputStr)
            requireView().findViewById<AppCompatEditText>(R.id.et_input).setSelection(inputStr.length)
        }
        val createAiTabType = arguments?.getInt("CREATE_AI_TAB", 0) ?: 0
        // Tabs 1 and 2 get fixed hints and tab 0 chooses its hint by outputMode. Any other tab
        // keeps the hint from the layout.
        when(createAiTabType){
            1 -> {
                requireView().findViewById<AppCompatEditText>(R.id.et_input).setHint(R.string.task_ai_outline_for_me)
            }
            2 -> {
                requireView().findViewById<AppCompatEditText>(R.id.et_input).setHint(R.string.task_ai_inspiration_for_me)
            }
            0 -> {
                if (taskAIViewModel.outputMode == 1) {
                    requireView().findViewById<AppCompatEditText>(R.id.et_input).setHint(R.string.task_ai_plan_for_me)
                }
                else {
                    requireView().findViewById<AppCompatEditText>(R.id.et_input).setHint(R.string.task_ai_list_for_me)
                }
            }
        }

        // The error view starts out showing the empty-list message.
        showError(getString(R.string.task_ai_list_empty))
        // Set before the auto-submit below is launched, so autoSubmit sees the current tab.
        taskAIResultViewModel.taskType = createAiTabType
        taskAIResultViewModel.outputMode = taskAIViewModel.outputMode
        kotlin.runCatching {
            arguments?.getString("TYPE_INPUT_KEY")?.let { inputStr ->
                lifecycleScope.launch(Dispatchers.IO) {
                    runAutoSubmit(this@TaskAiResultFragment, inputStr)
                }
            }
        }
    }

    // Used by the listeners and observers of this package.
    internal val taskViewModel: TaskAIViewModel
        get() = taskAIViewModel

    internal val resultViewModel: TaskAIResultViewModel
        get() = taskAIResultViewModel

    /**
     * These wrappers forward unchanged to the private helpers above.
     */
    internal fun showErrorStatic(error: String) = showError(error)

    internal fun hideErrorStatic() = hideError()

    internal fun hideKeyboardStatic() = hideKeyboard()

    internal fun updateEnterButton(enabled: Boolean) = setEnterButtonEnabled(enabled)

    internal fun onLoadingFinished(finished: Boolean) = finishLoading(finished)
}
