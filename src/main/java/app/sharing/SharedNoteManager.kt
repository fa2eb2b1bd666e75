/*
 * Forwards note-sharing requests to a tracker. Each public method passes a fixed operation name
 * and its own arguments, in order, to presenter.track. The presenter is created once per instance
 * in init, and every method relies on it. One process-wide instance can be stored in the companion
 * through putInstance and read back through getInstance. Nothing here creates that instance on
 * demand.
 */
package app.sharing

import com.google.gson.JsonArray
import com.obnevio.profile.presenter.ProfileRequestPresenter
import com.obnevio.profile.presenter.Tracker
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class SharedNoteManager : AnkoLogger {

    private var presenter: Tracker? = null

    /**
     * Builds the ProfileRequestPresenter while holding the lock on that class object, so the
     * constructor call is serialized with any other code that locks the same class.
     */
    init {
        if (this.presenter == null) {
            synchronized(ProfileRequestPresenter::class.java) {
                this.presenter = ProfileRequestPresenter()
            }
        }
        this.presenter!!
    }

    companion object {
        @Volatile
        private var sharedNoteManager: SharedNoteManager? = null

        @JvmStatic
        fun getInstance(): SharedNoteManager? = sharedNoteManager

        @JvmStatic
        fun putInstance(manager: SharedNoteManager?) {
            sharedNoteManager = manager
        }
    }


    fun fetchContactedUsers(offset: String, pageSize: String) {
        presenter!!.track("fetchContactedUserList", offset, pageSize)
    }

    fun fetchSharedLinkPrivilege(guid: String, shardId: String, title: String) {
        presenter!!.track("fetchSharedPublicLinkPrivilege", guid, shardId, title)
    }

    fun fetchValidSharedPrivileges(guid: String, shareId: String) {
        presenter!!.track("fetchValidSharedPrivilegeList", guid, shareId)
    }

    fun getPublicLink(guid: String, shardId: String, title: String, optionalFirst: String?, optionalSecond: String?, linkPrivilege: String, permission: String) {
        presenter!!.track("getPublicLink", guid, shardId, title, optionalFirst, optionalSecond, linkPrivilege, permission)
    }

    fun joinSharedNote(guid: String, email: String) {
        presenter!!.track("joinSharedNote", guid, email)
    }

    fun quitSharing(guid: String, shardId: String) {
        presenter!!.track("quitSharing", guid, shardId)
    }

    fun saveSharedPrivilege(guid: String, ownerId: String, shardId: String, title: String, saveData: String) {
        presenter!!.track("saveSharedPrivilege", guid, ownerId, shardId, title, saveData)
    }

    fun sendNotification(receiverList: JsonArray?, yxbjAccount: String, subType: Int, guid: String, customData: String) {
        // Logs every argument, one per line, before the call. Anko builds this message only when
        // info logging is enabled for this logger.
        info {
            StringBuilder().apply {
                append("sendNotification params:\n")
                append("receiverList:")
                append(receiverList)
                append(" \n")
                append("yxbjAccount:")
                append(yxbjAccount)
                append(" \n")
                append("subType:")
                append(subType)
                append(" \n")
                append("guid:")
                append(guid)
                append(" \n")
                append("customData:")
                append(customData)
                append(" \n")
            }.toString()
        }
        // receiverList may be null and subType is an Int; both reach track unchanged.
        presenter!!.track("sendNotification", receiverList, yxbjAccount, subType, guid, customData)
    }

    fun updatePublicLinkPrivilege(guid: String, prePrivilege: String, privilege: String, editPermission: String) {
        presenter!!.track("updatePublicLinkPrivilege", guid, prePrivilege, privilege, editPermission)
    }
}
