package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

/** The answer to a vocabulary push: the server time the pushed words were stored at. */
@Keep
class VocabularyBaseResponse {
    var updateTime: Long = 0L
}
