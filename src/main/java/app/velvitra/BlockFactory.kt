package app.velvitra

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Looks up the role of user [userId] in space [spaceId] (co_space_member.role) for
 * [VelviTraMemberRepository.observeSpaceMember]; emits -1 when the user is no active member of
 * the space or the lookup fails.
 */
class BlockFactory(
    private val spaceId: String?,
    private val repository: VelviTraMemberRepository,
    private val userId: String?
) : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var role = -1
        var cursor: Cursor? = null
        try {
            cursor = repository.account.queryHelper().query(
                repository.contentUri,
                arrayOf("role"),
                "space_id=? AND user_id=? AND is_active=?",
                arrayOf(spaceId, userId, "1"),
                null
            )
            if (cursor != null && cursor.moveToNext()) {
                role = cursor.getInt(0)
            }
        } catch (e: Exception) {
            // A failed lookup counts as no membership.
        } finally {
            cursor?.close()
        }
        emitter.onNext(role)
        emitter.onComplete()
    }
}
