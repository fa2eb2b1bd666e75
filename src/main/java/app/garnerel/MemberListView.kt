package app.garnerel

import app.share3.VelviTraMember

/**
 * A member list screen of a space, note or notebook: VelviTraMemberPresenter hands it the loaded
 * members.
 */
interface MemberListView {
    fun showMembers(members: List<VelviTraMember>)
}
