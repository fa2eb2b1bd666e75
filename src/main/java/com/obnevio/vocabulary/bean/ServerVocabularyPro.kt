/*
 * One vocabulary word in the server's form: Gson fills lists of it from pull replies, and push
 * requests send lists of it.
 */
package com.obnevio.vocabulary.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ServerVocabularyPro : Serializable {
    var createTime = 0L
    var updateTime = 0L
    var guid: String = ""
    var content: String? = null
    var hash: String? = null
    var name: String? = null
    var isActive = false
    var language = 0
}
