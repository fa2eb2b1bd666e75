/*
 * Reads and writes ActionNotificationRequest as JSON and maps the timeout key to the
 * timeoutInSeconds property. Parsing collects each known key into a nullable local, skips unknown
 * keys and builds the request after the object closes. correlationId, type and messageText must be
 * present and must not be JSON null. actionText may be absent or null. timeout may be absent, in
 * which case it becomes -1.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActionNotificationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ActionNotificationRequest>() {

    /**
     * Position in this list fixes the branch numbers below, so timeout is index 4 even though its
     * property is named timeoutInSeconds.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "type", "messageText", "actionText", "timeout")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "correlationId"
    )

    /**
     * Same String type as stringAdapter, but typed to allow null, so a null actionText is kept
     * rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "actionText"
    )

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        java.lang.Float.TYPE, emptySet(),
        "timeoutInSeconds"
    )

    override fun fromJson(reader: JsonReader): ActionNotificationRequest {
        var correlationId: String? = null
        var type: String? = null
        var messageText: String? = null
        var actionText: String? = null
        var timeoutInSeconds: Float? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> correlationId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "correlationId",
                        "correlationId", reader
                    )
                1 -> type =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> messageText = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "messageText",
                        "messageText", reader
                    )
                // There is no null check here, so an absent or a null actionText both end as null.
                3 -> actionText = nullableStringAdapter.fromJson(reader)
                // The error names both the property and its JSON key, timeout.
                4 -> timeoutInSeconds = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "timeoutInSeconds",
                            "timeout", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required keys that never appeared throw here, once the whole object has been read. A
        // missing timeout becomes -1, the same as the constructor default, which timeoutInMs turns
        // into -1 ms and ActionNotificationPipeline into 5000 ms.
        return ActionNotificationRequest(
            correlationId = correlationId
                ?: throw Util.missingProperty(
                    "correlationId",
                    "correlationId", reader),
            type = type
                ?: throw Util.missingProperty("type", "type", reader),
            messageText = messageText
                ?: throw Util.missingProperty(
                    "messageText",
                    "messageText", reader
                ),
            actionText = actionText,
            timeoutInSeconds = timeoutInSeconds ?: -1f
        )
    }

    override fun toJson(writer: JsonWriter, value: ActionNotificationRequest?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        // Keys are written in the same order as options, and timeoutInSeconds is written back
        // under the name timeout.
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value.correlationId)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("messageText")
        stringAdapter.toJson(writer, value.messageText)
        writer.name("actionText")
        nullableStringAdapter.toJson(writer, value.actionText)
        writer.name("timeout")
        floatAdapter.toJson(writer, value.timeoutInSeconds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ActionNotificationRequest)"
}
