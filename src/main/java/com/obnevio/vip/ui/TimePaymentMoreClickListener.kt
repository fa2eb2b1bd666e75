/*
 * Click listener that opens PrivilegeActivity on Privilege.MORE_TODO_LIST, passing the offer code
 * or an empty string when it is null.
 */
package com.obnevio.vip.ui

import android.view.View
import app.privilege.Privilege

/**
 * 打开会员权益列表
 */
class TimePaymentMoreClickListener(private val activity: TimePaymentActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        PrivilegeActivity.launch(
            activity,
            Privilege.MORE_TODO_LIST,
            activity.offerCode ?: ""
        )
    }
}
