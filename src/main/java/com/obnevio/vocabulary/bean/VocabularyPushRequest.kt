/*
 * Body of the addWords push request, which carries the local changes converted to server words.
 */
package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

@Keep
data class VocabularyPushRequest(
    var words: List<ServerVocabularyPro>,
)
