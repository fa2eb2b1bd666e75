/*
 * Privilege-list item listener that opens PrivilegeActivity for the tapped position.
 */
package com.obnevio.vip.ui

import com.obnevio.vip.adapter.PrivilegeListAdapter

/**
 * 打开会员权益内容页
 */
class TimePaymentPrivilegeItemClickListener(private val activity: TimePaymentActivity) :
    PrivilegeListAdapter.OnPrivilegeClickListener {

    override fun onPrivilegeClick(position: Int) {
        // The privilege is read from viewModel.payTypes by position. A null list passes null, and
        // the position must lie within the list.
        PrivilegeActivity.launch(
            activity,
            activity.viewModel.payTypes.value?.get(position),
            activity.offerCode ?: ""
        )
    }
}
