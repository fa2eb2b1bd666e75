/*
 * Builds a new ServerVocabularyPro from a local VocabularyPro by copying fields one to one; the
 * list form maps each element in turn, so length and order match the input.
 */
package converter

import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.vocabulary.bean.ServerVocabularyPro

/** Maps local vocabulary rows to the server's shape for a push. */
class GroupTypeConverters {
    fun toServerVocabulary(pro: VocabularyPro): ServerVocabularyPro = ServerVocabularyPro().also {
        // A null id becomes an empty guid, so guid is never null.
        it.guid = pro.id ?: ""
        it.name = pro.key
        it.content = pro.value
        it.createTime = pro.create_time
        it.updateTime = pro.update_time
        it.hash = pro.resource_hash
        it.isActive = pro.active
        it.language = pro.language
    }

    fun toServerVocabularyList(list: List<VocabularyPro>): List<ServerVocabularyPro> = list.map { toServerVocabulary(it) }
}
