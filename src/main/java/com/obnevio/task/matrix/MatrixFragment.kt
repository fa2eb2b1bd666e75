package com.obnevio.task.matrix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import com.obnevio.task.main.MainViewModel
import com.obnevio.task.matrix.helper.ItemMoveHelperCallback
import com.obnevio.task.matrix.model.MatrixItem
import com.obnevio.task.matrix.view.QuadrantItemBinder
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter

/**
 * The matrix tab of the task home: four priority quadrants in a 2 x 2 grid, a time filter and a
 * task list filter, an add button, and the upgrade mask for accounts without the feature. The
 * quadrants can be reordered by dragging; tasks can be dragged from one quadrant to another.
 */
class MatrixFragment : BaseFragment() {

    val viewModel: MatrixViewModel by activityViewModels()

    private val mainViewModel: MainViewModel by activityViewModels()

    val quadrantAdapter = QuadrantAdapter()

    val upgradeHelper = UpgradeHelper()

    /** Task list picker; its result becomes the list filter. */
    val listLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                val guid = data.getStringExtra("selected_task_list_guid_extra")
                val title = data.getStringExtra("selected_task_list_title_extra")
                if (guid != null) {
                    viewModel.setTaskList(guid, title ?: "")
                    viewModel.refresh()
                }
            }
        }

    /** New task input; the quadrants reload when it returns. */
    val addLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.refresh()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_matrix, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        quadrantAdapter.register(
            MatrixItem::class.java,
            QuadrantItemBinder(QuadrantItemClickHandler(this), TaskActionHandler(this))
        )
        val quadrantView = view.findViewById<RecyclerView>(R.id.matrix_recycler_view)
        quadrantView.layoutManager = GridLayoutManager(requireContext(), 2)
        quadrantView.adapter = quadrantAdapter
        ItemTouchHelper(ItemMoveHelperCallback(QuadrantDragCallback(this))).attachToRecyclerView(quadrantView)

        view.findViewById<View>(R.id.btn_task_filter).setOnClickListener(FilterClickListener(this))
        view.findViewById<View>(R.id.btn_task_list_filter).setOnClickListener(ListSelectClickListener(this))
        val addTask = AddTaskAction(this)
        view.findViewById<View>(R.id.iv_add_task).setOnClickListener { addTask() }

        viewLifecycleOwner.lifecycleScope.launch { QuadrantsObserver(this@MatrixFragment).observe(this) }
        viewLifecycleOwner.lifecycleScope.launch { FilterTextObserver(this@MatrixFragment).observe(this) }
        viewLifecycleOwner.lifecycleScope.launch { FilterListTitleObserver(this@MatrixFragment).observe(this) }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()
        // Accounts without the matrix feature see the mask: a free trial while none has run, the
        // payment page once a trial has ended.
        mainViewModel.checkShowMatrixPaywall { showMask, trialEnded ->
            val mask = view?.findViewById<ConstraintLayout>(R.id.upgrade_matrix_mask_view) ?: return@checkShowMatrixPaywall
            mask.visibility = if (showMask) View.VISIBLE else View.GONE
            mask.findViewById<View>(R.id.upgrade_btn)
                .setOnClickListener(UpgradeClickListener("task_Matrix", this, true, trialEnded))
        }
    }

    fun updateQuadrants(quadrants: List<MatrixItem>) {
        quadrantAdapter.replaceItem(quadrants)
        quadrantAdapter.notifyDataSetChanged()
    }

    /** Adapter of the quadrant grid. */
    class QuadrantAdapter : MultiTypeAdapter() {
        fun replaceItem(quadrants: List<MatrixItem>) {
            items = quadrants
        }
    }

    /** Starts the free trial that lifts the matrix mask. */
    inner class UpgradeHelper {
        fun requestFreeTrial(callback: (Boolean) -> Unit) {
            mainViewModel.startFreeTrial(callback)
        }
    }
}
