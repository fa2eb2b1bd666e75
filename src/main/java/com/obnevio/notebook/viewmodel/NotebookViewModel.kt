/*
 * An AndroidX ViewModel whose constructor builds a local string LiveData set to empty.
 */
package com.obnevio.notebook.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotebookViewModel : ViewModel() {
    init {
        val data = MutableLiveData<String>()
        data.value = ""
    }
}
