package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

/** One page of the vocabulary pull: the changed words, the page's cursor time, and hasMore. */
@Keep
class VocabularyPullResponse {
    var words: ArrayList<ServerVocabularyPro>? = null
    var updateTime: Long = 0L
    var hasMore: Boolean = false
}
