package spaces

import app.velvitra.VelviTraNoteStore
import limits.SpaceRoleFlags

/**
 * Space facts a note screen asks about a note, read from the local space store: the current user's
 * role in the note's space, and the notes of a space that are held back by a paywall limit.
 * A failed lookup comes back as a failed [Result].
 */
class SpaceRepository(private val store: VelviTraNoteStore = VelviTraNoteStore()) {

    /** The user's role (space.SpaceRole value) in the space of the note; 0 when none. */
    fun getSpaceRole(noteGuid: String?): Result<Int> = runCatching {
        store.getRoleInSpaceByNote(noteGuid).blockingFirst(0)
    }

    /** Guids of the notes of the space whose state mask carries a paywall limit. */
    fun getRestrictedNoteGuids(spaceGuid: String?): Result<List<String>> = runCatching {
        store.listNoteGuidAndStateMasks(spaceGuid).blockingFirst(emptyList())
            .filter { SpaceRoleFlags.isLimited(it.second) }
            .map { it.first }
    }
}
