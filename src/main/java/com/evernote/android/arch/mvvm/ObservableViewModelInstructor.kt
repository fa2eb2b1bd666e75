package com.evernote.android.arch.mvvm

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Starts an [ObservableViewModel] when the screen that owns it is created.
 */
class ObservableViewModelInstructor(private val viewModel: ObservableViewModel<*, *>) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        viewModel.start()
    }
}
