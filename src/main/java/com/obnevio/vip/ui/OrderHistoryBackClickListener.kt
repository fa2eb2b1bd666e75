/*
 * Click listener that forwards any click to OrderHistoryActivity's onBackPressed and ignores which
 * view was clicked.
 */
package com.obnevio.vip.ui

import android.view.View

class OrderHistoryBackClickListener(private val activity: OrderHistoryActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
