/*
 * Wraps a list of word guids as a single request body object.
 */
package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

@Keep
data class VocabularyDeleteRequest(
    var guids: List<String>
)
