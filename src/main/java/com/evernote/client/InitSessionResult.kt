/*
 * Value holder for the outcome of starting a session: the session, the user record, an error
 * message and an extra string, all nullable, with hand-written equality, hashing and text form.
 */
package com.evernote.client

import app.auth.ShareRecord

class InitSessionResult(val session: EvernoteSession?, val user: ShareRecord?, authToken: String?, val errMessage: String?, val extra: String?) {
    // The token passed to the constructor is not kept
    private val authToken: String? = null

    /**
     * Two results are equal when all five fields match; the stored authToken is always null, so
     * results that differ only in the constructor's token compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitSessionResult) return false

        if (session != other.session) return false
        if (user != other.user) return false
        if (authToken != other.authToken) return false
        if (errMessage != other.errMessage) return false
        if (extra != other.extra) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier combination over the same five fields as equals, with 0 for
     * each null field.
     */
    override fun hashCode(): Int {
        var result = session?.hashCode() ?: 0
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (errMessage?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InitSessionResult(session=$session, user=$user, authToken=$authToken, errMessage=$errMessage, extra=$extra)"
    }
}
