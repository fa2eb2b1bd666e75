package com.evernote.android.ce.event

/**
 * Notifications the editor's JavaScript sends by name (as opposed to [CeEvent]s, which are parsed
 * into classes). A sensitive notification's payload is not logged.
 */
enum class CeNotification(val eventName: String, val isSensitive: Boolean = false) {
    OPEN_LINK("openLink"),
    TEMPLATE_ANALYTICS("templateAnalytics"),
    APPLY_SUPER_TEMPLATE("applySuperTemplate", isSensitive = true);

    companion object {
        /** @return the notification sent under this name, or null */
        @JvmStatic
        fun fromEventName(eventName: String?): CeNotification? = values().firstOrNull { it.eventName == eventName }
    }
}
