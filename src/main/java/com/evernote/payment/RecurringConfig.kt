package com.evernote.payment

/**
 * The remote "recurring_config" (JSON, read with Gson): when [enable] is set, recurring payment is
 * switched off for the app build [versionCode] on the listed distribution [channels].
 */
data class RecurringConfig(
        val enable: Boolean = false,
        val versionCode: Long = 0L,
        val channels: List<String>? = null
)
