/*
 * Suspend callable that collects the view model's paging flow into OrderHistoryPagingCollector,
 * suspending until the flow ends or the coroutine is cancelled.
 */
package com.obnevio.vip.ui

/**
 * [OrderHistoryActivity.initListener]
 */
class OrderHistoryInitListenerCoroutine(private val activity: OrderHistoryActivity) {

    suspend operator fun invoke() {
        activity.viewModel.pagingDataFlow
            .collect(OrderHistoryPagingCollector(activity))
    }
}
