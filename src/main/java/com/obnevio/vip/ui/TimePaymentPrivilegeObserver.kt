/*
 * LiveData observer that pushes each new privilege list to the activity's privileges adapter, and
 * does nothing when no adapter is returned.
 */
package com.obnevio.vip.ui

import androidx.lifecycle.Observer
import app.privilege.Privilege

/**
 * Observe the privileges to display
 */
class TimePaymentPrivilegeObserver(private val activity: TimePaymentActivity) :
    Observer<List<Privilege>> {

    override fun onChanged(t: List<Privilege>) {
        activity.getPrivilegesAdapter()?.setPrivileges(t)
    }
}
