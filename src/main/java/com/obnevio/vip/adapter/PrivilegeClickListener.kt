/*
 * Forwards a privilege item tap, with the position it was bound with, to the adapter's listener;
 * does nothing when no listener is set.
 */
package com.obnevio.vip.adapter

import android.view.View

/**
 * 点击权益的点击事件监听
 */
internal class PrivilegeClickListener(private val adapter: PrivilegeListAdapter,
                                      private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener?.onPrivilegeClick(position)
    }
}
