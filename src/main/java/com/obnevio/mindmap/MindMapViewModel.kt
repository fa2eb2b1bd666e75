/*
 * Holds the mind map's current mode, starting as MINDMAP, and the latest node-link event with its
 * flag map as LiveData.
 */
package com.obnevio.mindmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.script.ComposerCeCallback
import kotlinx.coroutines.launch

class MindMapViewModel : ViewModel() {
    private val modes = arrayOf(MindMapMode.OUTLINE, MindMapMode.MINDMAP)

    val modeLiveData: MutableLiveData<MindMapMode> by lazy {
        MutableLiveData(MindMapMode.MINDMAP)
    }

    val linkEventLiveData: MutableLiveData<Pair<OpenNodeLinkEvent?, Map<String, Boolean>?>> by lazy {
        MutableLiveData()
    }

    fun getModes() = modes

    fun switchMode(ceEventSender: ComposerCeCallback?) {
        val currentMode = modeLiveData.value
        // With two distinct modes this is the other one, so MINDMAP gives OUTLINE and OUTLINE
        // gives MINDMAP.
        val newMode = modes.filter { it != currentMode }.first()
        // The toggle is only sent through ceEventSender; this method leaves modeLiveData
        // unchanged, and a null sender makes it do nothing.
        viewModelScope.launch {
            ceEventSender?.toggleModel(newMode)
        }
    }

    fun setMode(mode: String) {
        // Matched ignoring case; a string that matches no mode value is taken as OUTLINE, as the
        // mode-changed handler saves it.
        modeLiveData.value = modes.firstOrNull { it.value.equals(mode, ignoreCase = true) } ?: MindMapMode.OUTLINE
    }
}
