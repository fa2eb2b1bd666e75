/*
 * Pairs a request's correlation id with its ActionSubmitResult so that observers can match a
 * result to its request. Equality, hashing and text form cover both fields.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ActionNotificationResponse(
    val correlationId: String,
    val result: ActionSubmitResult
): CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionNotificationResponse) return false
        return correlationId == other.correlationId && result == other.result
    }

    override fun hashCode(): Int {
        // Named result1 so that it does not shadow the result property.
        var result1 = correlationId.hashCode()
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString(): String {
        return "ActionNotificationResponse(correlationId=$correlationId, result=$result)"
    }
}
