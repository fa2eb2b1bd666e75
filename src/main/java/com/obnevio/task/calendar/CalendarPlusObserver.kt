/*
 * Observes a LiveData and, on each emission, checks the active account's workspace level; when it
 * is PLUS, the calendar fragment's upgrade mask is hidden.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer
import com.evernote.util.AppComponents
import app.auth.ServiceLevel

internal class CalendarPlusObserver(private val fragment: CalendarFragment) : Observer<Any?> {

    override fun onChanged(it: Any?) {
        val t = it as ServiceLevel?
        val user = AppComponents.accountManager()
            .activeAccountOrDefault
            .info()
        if (user.workspace == ServiceLevel.PLUS) {
            fragment.hideUpgradeMask()
        }
    }
}
