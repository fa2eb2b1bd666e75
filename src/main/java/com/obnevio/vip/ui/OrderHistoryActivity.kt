/*
 * Shows a paged order history list with a loading spinner and an empty-state group, plus a button
 * for cancelling auto-renewal. Paging data flows from the view model's pagingDataFlow into the
 * adapter. The adapter's refresh load state alone decides which of the spinner, the no_data group
 * and the order_container group is visible. The view model's paidState separately controls the
 * cancel button, whose click opens a confirmation dialog that hands off to the phone dialer. All
 * wiring happens in onCreate, and every analytics event carries offerCode, falling back to an
 * empty string.
 */
package com.obnevio.vip.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.DialogHelper
import com.obnevio.evertask.R
import com.obnevio.vip.adapter.OrderHistoryAdapter
import com.obnevio.vip.viewmodel.OrderHistoryViewModel
import extensions.getOfferCode
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class OrderHistoryActivity : EvernoteFragmentActivity() {
    /**
     * Filled from the launching intent in onCreate and null until then, so every tracking call
     * substitutes "" for it.
     */
    internal var offerCode: String? = null

    internal val viewModel by viewModels<OrderHistoryViewModel>()

    private val adapter by lazy { OrderHistoryAdapter() }

    /** The list's adapter (fed by OrderHistoryPagingCollector). */
    internal val orderHistoryAdapter: OrderHistoryAdapter
        get() = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the field is already set while the base class's creation
        // runs.
        offerCode = intent.getOfferCode()
        super.onCreate(savedInstanceState)
        Tracker.trackEvent("payment", "show_purchase_history", offerCode ?: "", null)
        findViewById<RecyclerView>(R.id.order_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.order_list).adapter = adapter
        findViewById<AppCompatImageView>(R.id.hisotry_back).setOnClickListener {
            onBackPressed()
        }
        lifecycleScope.launch {
            // collectLatest cancels a still-suspended submitData when a newer PagingData arrives,
            // so only the latest paging generation feeds the adapter.
            viewModel.pagingDataFlow.collectLatest { it ->
                adapter.submitData(it)
            }
        }
        // Only the refresh state is inspected, so append and prepend loading never toggle these
        // views.
        adapter.addLoadStateListener {
            when (it.refresh) {
                is LoadState.Loading -> {
                    // A refresh hides both content groups, so neither stale rows nor the empty
                    // message show under the spinner.
                    findViewById<ProgressBar>(R.id.order_history_loading).visibility = View.VISIBLE
                    findViewById<Group>(R.id.no_data).visibility = View.GONE
                    findViewById<Group>(R.id.order_container).visibility = View.GONE
                }

                is LoadState.NotLoading -> {
                    findViewById<ProgressBar>(R.id.order_history_loading).visibility = View.GONE
                    // An empty result shows no_data: a first page with zero orders ends with only
                    // no_data visible.
                    if (adapter.itemCount == 0) {
                        findViewById<Group>(R.id.no_data).visibility = View.VISIBLE
                        findViewById<Group>(R.id.order_container).visibility = View.GONE
                    } else {
                        findViewById<Group>(R.id.no_data).visibility = View.GONE
                        findViewById<Group>(R.id.order_container).visibility = View.VISIBLE
                    }
                }

                is LoadState.Error -> {
                    findViewById<ProgressBar>(R.id.order_history_loading).visibility = View.GONE
                    // Errors use the same item-count check: a failed first load with 0 items shows
                    // no_data, while a failed refresh after rows were loaded keeps the list
                    // visible.
                    if (adapter.itemCount == 0) {
                        findViewById<Group>(R.id.no_data).visibility = View.VISIBLE
                        findViewById<Group>(R.id.order_container).visibility = View.GONE
                    } else {
                        findViewById<Group>(R.id.no_data).visibility = View.GONE
                        findViewById<Group>(R.id.order_container).visibility = View.VISIBLE
                    }
                }
            }
        }

        findViewById<AppCompatTextView>(R.id.cancel_subscribe).setOnClickListener {
            showCancelRenewalDialog()
        }
        viewModel.paidState.observe(this) {
            // Only SUBSCRIBED shows the cancel button; the three listed states and any other value
            // hide it.
            findViewById<AppCompatTextView>(R.id.cancel_subscribe).visibility = when (it) {
                PaidState.UN_RENEWAL_ACTIVE,
                PaidState.CANCELED,
                PaidState.NOT_SUBSCRIBED -> {
                    View.GONE
                }

                PaidState.SUBSCRIBED -> {
                    View.VISIBLE
                }

                else -> {
                    View.GONE
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_history
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    internal fun showCancelRenewalDialog() {
        Tracker.trackEvent("payment", "show_unsubscribe", offerCode ?: "", null)
        // Tracks the dialog being shown, then tracks a confirmation separately and only when the
        // positive button is pressed.
        val dialog = DialogHelper.createPaddedAlertBuilder(this)
            .setTitle(getString(R.string.dialog_cancel_renewal_title))
            .setPositiveButton(R.string.dialog_cancel_renewal_btn_yes) { _, _ ->
                Tracker.trackEvent("payment", "unsubscribe", offerCode ?: "", null)
                //拨打客服电话
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL opens the dialer with the service number filled in; the user still
                // has to place the call.
                intent.data = Uri.parse("tel:" + getString(R.string.customer_service_number))
                startActivity(intent)
            }
            .setNegativeButton(R.string.dialog_cancel_renewal_btn_no) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        dialog.setOnShowListener {
            // The message view is looked up only once the dialog is shown, and the safe call skips
            // resizing when the dialog has no such view; 12f is in scaled pixels.
            val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
            messageTextView?.textSize = 12f
        }
        dialog.show()
    }
}
