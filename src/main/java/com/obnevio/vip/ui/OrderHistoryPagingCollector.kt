/*
 * Flow collector that hands each PagingData emission to the activity's adapter and then reveals
 * the tips text.
 */
package com.obnevio.vip.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingData
import com.obnevio.evertask.R
import com.obnevio.vip.bean.OrderHistoryInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * [OrderHistoryInitListenerCoroutine.invoke]
 */
class OrderHistoryPagingCollector(private val activity: OrderHistoryActivity) :
    FlowCollector<PagingData<OrderHistoryInfo>> {

    override suspend fun emit(value: PagingData<OrderHistoryInfo>) {
        activity.orderHistoryAdapter.submitData(value)
        // This runs once submitData returns for this emission; OrderHistoryLoadStateHandler hides
        // the tips again on a refresh error.
        activity.findViewById<AppCompatTextView>(R.id.tips).visibility = View.VISIBLE
    }
}
