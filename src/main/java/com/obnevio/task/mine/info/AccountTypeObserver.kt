/*
 * Rebuilds the account-type label on each change, taking it from the active account through
 * buildAccountTypeLabel rather than from the emitted value.
 */
package com.obnevio.task.mine.info

import android.widget.TextView
import androidx.lifecycle.Observer
import app.auth.ServiceLevel
import com.obnevio.evertask.R

internal class AccountTypeObserver<T>(private val fragment: ProfileInfoFragment) : Observer<T> {
    override fun onChanged(t: T) {
        val newServiceLevel = t as ServiceLevel
        fragment.requireView().findViewById<TextView>(R.id.task_profile_account_type)
            .setText(fragment.buildAccountTypeLabel())
    }
}
