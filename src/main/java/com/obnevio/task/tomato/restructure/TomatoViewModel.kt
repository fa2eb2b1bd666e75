/*
 * Holds the current focus state as LiveData starting at not-started. The getter exposes the
 * mutable holder, so any caller can set the state.
 */
package com.obnevio.task.tomato.restructure

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.task.tomato.TomatoFocusState

class TomatoViewModel : ViewModel() {

    private val stateHolder: MutableLiveData<TomatoFocusState> by lazy {
        MutableLiveData(TomatoFocusState.TOMATO_FOCUS_NOT_START)
    }

    fun getStateLiveData(): MutableLiveData<TomatoFocusState> {
        return stateHolder
    }
}
