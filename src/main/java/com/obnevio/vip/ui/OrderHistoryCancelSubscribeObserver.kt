/*
 * LiveData observer that shows the activity's cancel_subscribe text when the value is true and
 * sets it to GONE when the value is false.
 */
package com.obnevio.vip.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.evertask.R

class OrderHistoryCancelSubscribeObserver(private val activity: OrderHistoryActivity) :
    Observer<Boolean?> {

    override fun onChanged(t: Boolean?) {
        val visible = t as Boolean
        activity.findViewById<TextView>(R.id.cancel_subscribe).visibility =
            if (visible) View.VISIBLE else View.GONE
    }
}
