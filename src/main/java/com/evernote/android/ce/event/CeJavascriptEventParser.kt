package com.evernote.android.ce.event

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import javax.inject.Inject
import logging.Logger2 as Logger

/**
 * Turns the editor's JavaScript messages into [CeEvent]s (by the event's [messageId]) and app
 * responses into JSON messages for the editor.
 */
class CeJavascriptEventParser @Inject constructor(private val moshi: Moshi) {

    private val eventClasses: Map<String, Class<out CeEvent>> = listOf(
        ActionDeniedCeEvent::class.java,
        ActionNotificationRequest::class.java,
        ActionNotificationResponse::class.java,
        ActivateAppCeEvent::class.java,
        ApplyPersonalTemplateEvent::class.java,
        CloseSuperTemplateEvent::class.java,
        ContentChangedCeEvent::class.java,
        ContentLoadedCeEvent::class.java,
        FormDialogResponse::class.java,
        GetAudioWaveDataEvent::class.java,
        GetTaskInfoEvent::class.java,
        HideFullscreenBackgroundEvent::class.java,
        InsertAttachmentEvent::class.java,
        InsertVideoEvent::class.java,
        LinkMenuEvent::class.java,
        MindMapModeChangedEvent::class.java,
        MindMapPayWallEvent::class.java,
        MindMapToolbarStatusEvent::class.java,
        EditTableColumnTitleEvent::class.java,
        NodeClickEvent::class.java,
        OpenAttachmentMenuEvent::class.java,
        OpenNodeLinkEvent::class.java,
        OptionsPopupRequest::class.java,
        OptionsPopupResponse::class.java,
        ResourceRenameEvent::class.java,
        SelectTimeEvent::class.java,
        SetupDoneCeEvent::class.java,
        SuperTemplatePayWallEvent::class.java,
        ShowBlockMenuEvent::class.java,
        ShowEditTaskNameDialogEvent::class.java,
        ShowFullscreenBackgroundEvent::class.java
    ).associateBy { messageId(it) }

    /**
     * @return the event that eventName names, read from the JSON payload, or null if the name is
     * unknown or the payload cannot be read
     */
    fun parse(eventName: String, payload: String?): CeEvent? {
        val eventClass = eventClasses[eventName.lowercase()] ?: return null
        return try {
            moshi.adapter(eventClass).fromJson(if (payload.isNullOrEmpty()) "{}" else payload)
        } catch (e: IOException) {
            Logger.log(6, null, e, "Could not parse $eventName")
            null
        } catch (e: JsonDataException) {
            Logger.log(6, null, e, "Could not parse $eventName")
            null
        } catch (e: IllegalArgumentException) {
            // no JSON adapter for this event class
            Logger.log(6, null, e, "Could not parse $eventName")
            null
        }
    }

    /** @return the JSON form of a response for the editor */
    fun toMessage(message: Any): String {
        @Suppress("UNCHECKED_CAST")
        val adapter = moshi.adapter(message.javaClass as Class<Any>)
        return adapter.toJson(message)
    }
}
