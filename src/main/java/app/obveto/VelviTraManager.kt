package app.obveto

import android.app.AlertDialog
import app.velvitra.VelviTraStore
import com.evernote.android.room.types.ItemType
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.velvitra.request.SessionGuidsPairCombiner
import com.obnevio.velvitra.request.SpaceListRequestMapper
import com.obnevio.velvitra.request.SpaceRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger

/**
 * Joining a group space from a link (guid, timestamp, key, channel): asks the user, checks the
 * link's signature on the server ([RequestJoinListener]) and opens the space when the user may
 * enter it ([JoinSpaceCallback]); also drops the shortcuts of notes that left a space.
 */
class VelviTraManager {

    companion object : AnkoLogger {
        override val loggerTag: String
            get() = "VelviTraManager"

        /** The shared manager; callers create it on first use. */
        @Volatile
        var instance: VelviTraManager? = null
    }

    /** Asks whether to join the linked space; on yes the link is checked and the space opened. */
    fun joinSpace(spaceId: String, timeStamp: String, key: String, channel: String) {
        val activity = AppComponents.visibility().currentActivity ?: return
        AlertDialog.Builder(activity, R.style.Base_Theme_Evernote_Light_Dialog)
            .setMessage(R.string.co_space_only_members)
            .setPositiveButton(R.string.confirm, RequestJoinListener(this, spaceId, timeStamp, key))
            .setNegativeButton(R.string.cancel, GotItListener)
            .create()
            .show()
    }

    /** Loads the user's space list and opens [spaceGuid] when it is in it. */
    fun openSpace(spaceGuid: String) {
        ProgressDialogHelper.showProgress()
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        val request = SpaceRequest.getInstance()!!
        val callback = JoinSpaceCallback(spaceGuid)
        Observable.zip(request.getSessionObservable(), VelviTraStore().listSpaceGuids(), SessionGuidsPairCombiner)
            .flatMap(SpaceListRequestMapper(request))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ spaceBean -> callback.onEvent(spaceBean) },
                { e -> callback.onError(ErrorHandler.handleError(e)) })
    }

    /** Tells the user why the space cannot be joined (the server's error [code]). */
    fun showErrorDialog(code: Int) {
        val activity = AppComponents.visibility().currentActivity ?: return
        val message = if (code == 1002) R.string.co_space_cannot_open else R.string.co_space_not_exist
        AlertDialog.Builder(activity, R.style.Base_Theme_Evernote_Light_Dialog)
            .setMessage(message)
            .setPositiveButton(R.string.got_it, GotItListener)
            .create()
            .show()
    }

    /** Removes the note shortcuts of [noteIds] from the signed-in account. */
    fun removeShortcuts(noteIds: Array<String>) {
        val account = AppComponents.accountManager().account
        for (noteId in noteIds) {
            account.provider().delete(
                ProviderContract.ShortcutUris.SHORTCUTS_URI,
                "shortcut_type=? AND identifier=?",
                arrayOf(ItemType.NOTE.value, noteId)
            )
        }
    }
}
