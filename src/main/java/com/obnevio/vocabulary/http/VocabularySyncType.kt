/*
 * Marker annotation kept at runtime; it declares no members and only an empty companion.
 */
package com.obnevio.vocabulary.http

import androidx.annotation.Keep

@Retention(AnnotationRetention.RUNTIME)
@Keep
annotation class VocabularySyncType {
    companion object
}
