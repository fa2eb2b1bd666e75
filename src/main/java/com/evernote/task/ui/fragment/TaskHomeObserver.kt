package com.evernote.task.ui.fragment

import androidx.lifecycle.Observer

/**
 * Reloads the task home when the account's level changes (e.g. after an upgrade), so limits and
 * promotions follow it.
 */
internal class TaskHomeObserver<T>(private val fragment: TaskHomeFragment) : Observer<T> {
    override fun onChanged(value: T) {
        if (fragment.view != null) {
            fragment.syncCompleteRefresh(true)
            fragment.refreshAdapter()
        }
    }
}
