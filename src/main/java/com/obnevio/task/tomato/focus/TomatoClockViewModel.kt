/*
 * Holds the state shared by the focus screens: the current tomato state, the screen-on flag, the
 * selected task and the background-music voices. Fragments and click listeners post tomato states
 * here, and observers receive them through stateLiveData. loadBackgroundMusic reads the voice list
 * from remote config and resets the player's URL when it is not in that list. refreshSelectedTask
 * follows the chosen task in the repository until the model is cleared.
 */
package com.obnevio.task.tomato.focus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.obnevio.task.tomato.bean.TomatoVoice
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import com.obnevio.utils.JsonHelper
import app.task.TaskRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import tomatostate.TomatoState
import app.config2.ConfigManager
import io.reactivex.internal.functions.Functions
import io.reactivex.disposables.Disposable

class TomatoClockViewModel : ViewModel() {

    val stateLiveData by lazy {
        MutableLiveData<TomatoState?>(null)
    }

    /**
     * Separate from screenOnState: only postScreenOnValue updates it.
     */
    val screenOnLiveData by lazy {
        MutableLiveData(false)
    }

    /**
     * Seeded from the saved screenOn preference on first access; toggleScreenOn writes both the
     * flow and the preference.
     */
    val screenOnState by lazy {
        MutableStateFlow(AppPreferences.screenOn.get())
    }

    private val voicesState by lazy {
        MutableStateFlow<List<TomatoVoice>>(emptyList())
    }

    val voices = voicesState.asStateFlow()

    val backgroundMusicState = MutableStateFlow(false)

    /** Whether the focus clock is shown in a floating window; the action button then stays green. */
    var showWindow: Boolean = false

    val selectedTaskLiveData by lazy {
        MutableLiveData<Task?>(null)
    }

    /**
     * The single live task subscription. Each refresh replaces it, and onCleared disposes it.
     */
    private var selectedTaskDisposable: Disposable? = null

    fun loadBackgroundMusic() {
        // Any exception while reading or parsing the config gives an empty list instead of
        // failing.
        val list = kotlin.runCatching {
            val configString = ConfigManager.getInstance()
                .getConfig("tomato_background_music", "")
            JsonHelper.fromJsonList(configString, TomatoVoice::class.java)
        }.getOrElse {
            emptyList()
        }
        voicesState.value = list
        // When the player's current URL matches none of the voices, the URL is reset; an empty
        // list therefore always resets it.
        val selected = list.firstOrNull {
            it.url == TomatoVoicePlayer.instance.currentUrl
        }
        if (selected == null) {
            TomatoVoicePlayer.instance.setUrl("")
        }
        updateBackgroundMusicState()
    }

    fun isScreenOn(): Boolean {
        return screenOnState.value
    }

    fun postScreenOnValue(isScreenOn: Boolean) {
        screenOnLiveData.postValue(isScreenOn)
    }

    fun refreshSelectedTask(task: Task?) {
        // The task itself is selected at once, so the first page shows it; the lookup below then
        // refreshes it from the database. Failures while subscribing are swallowed; a null task
        // posts nothing.
        task?.let { selectedTaskLiveData.value = it }
        kotlin.runCatching {
            val repository = TaskRepository()
            task?.let { selectedTask ->
                val taskGuid = selectedTask.guid
                // The previous subscription is disposed first, so only the latest task is
                // observed. Each emission with the same guid replaces the selection, and one with
                // a different guid clears it to null.
                selectedTaskDisposable?.dispose()
                selectedTaskDisposable = repository.observeTaskByGuid(taskGuid)
                    .subscribe({ curTask: Task ->
                        if (curTask.guid != selectedTask.guid) {
                            selectedTaskLiveData.postValue(null)
                        } else {
                            selectedTaskLiveData.postValue(curTask)
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }
        }
    }

    override fun onCleared() {
        selectedTaskDisposable?.dispose()
        selectedTaskDisposable = null
        super.onCleared()
    }

    /**
     * postValue may be called from any thread. If several states are posted before the main thread
     * runs, observers see only the last one.
     */
    fun postTomatoState(state: TomatoState) {
        stateLiveData.postValue(state)
    }

    /**
     * The tracker label follows the old value, so switching from on to off logs click_on.
     */
    fun toggleScreenOn() {
        val oldValue = screenOnState.value
        val newValue = !oldValue
        screenOnState.value = newValue
        AppPreferences.screenOn.putVal(newValue)
        Tracker.trackEvent(
            "tomato_focus", if (oldValue) "click_on" else "click_off",
            "always_on_display_button", null
        )
    }

    /**
     * True whenever the player's current URL is not empty. Call this after changing the player's
     * URL so the flow matches it.
     */
    fun updateBackgroundMusicState() {
        this.backgroundMusicState.value = TomatoVoicePlayer.instance.currentUrl.isNotEmpty()
    }
}
