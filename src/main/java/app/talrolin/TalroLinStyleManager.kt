/*
 * Holds the editor's latest style state, values and enabled flags, parsed with Gson from a JSON
 * object, and notifies registered StyleUpdateListeners after each update. applyStyles parses the
 * state, value and enabled sub-objects each in its own try, so a missing or malformed part keeps
 * its previous value while the others still update. Listeners are then called in registration
 * order, each receiving this manager.
 */
package app.talrolin

import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleEnabledState
import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleState
import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleValue
import com.google.gson.Gson
import logging.Logger2 as Logger
import org.json.JSONObject

class TalroLinStyleManager {

    /**
     * Notification follows registration order; addListener keeps entries unique.
     */
    private val listeners = mutableListOf<StyleUpdateListener>()

    /**
     * Starts as a default instance and is replaced only by applyStyles.
     */
    var styleState: TalroLinStyleState = TalroLinStyleState()
        private set
    var styleValue: TalroLinStyleValue = TalroLinStyleValue()
        private set
    var enabledState: TalroLinStyleEnabledState = TalroLinStyleEnabledState()
        private set

    fun addListener(listener: StyleUpdateListener) {
        // Registering an equal listener again is ignored, so it is notified once per update.
        if (listener in listeners) return
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "register: $listener")
        }
        listeners.add(listener)
    }

    fun removeAllListeners() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "removeAllListeners")
        }
        listeners.clear()
    }


    fun applyStyles(
        styleJson: JSONObject) {

        val gson = Gson()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "start updating common editor styles.")
        }
        val startTime = System.currentTimeMillis()
        try {
            // getJSONObject throws when the key is missing or not an object; the catch logs it and
            // the old styleState stays.
            val stateJson = styleJson.getJSONObject("state")
            styleState = gson.fromJson(stateJson.toString(), TalroLinStyleState::class.java)
        } catch (e: Throwable) {
            Logger.logIfLoggable(3, null, e, null)
        }

        try {
            styleValue = gson.fromJson(styleJson.getJSONObject("value").toString(), TalroLinStyleValue::class.java)

        } catch (e: Throwable) {
            Logger.logIfLoggable(3, null, e, null)
        }

        try {
            enabledState = gson.fromJson(styleJson.getJSONObject("enabled").toString(), TalroLinStyleEnabledState::class.java)
        } catch (e: Throwable) {
            Logger.logIfLoggable(3, null, e, null)
        }

        // The logged time covers only the three parses, not the listener calls.
        val endTime = System.currentTimeMillis()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "end updating common editor styles. costs ${endTime - startTime} ms.")
        }


        if (styleJson.has("module")) {
            val module = styleJson.optString("module")
        }

        if (styleJson.has("version")) {
            val version = styleJson.optString("version")
        }

        // Listeners are notified even when all three parses failed, and they read the manager's
        // current fields. An Exception from one listener is printed and the loop continues with
        // the next.
        for (listener in listeners) {
            try {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "notify style update to $listener")
                }
                val startTimeNotify = System.currentTimeMillis()

                listener.onStylesUpdated(this)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "notifyUpdate costs ${System.currentTimeMillis() - startTimeNotify} ms.")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
