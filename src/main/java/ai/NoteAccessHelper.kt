package ai

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.velvitra.VelviTraNoteStore
import app.space.LinkUtils
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import io.reactivex.schedulers.Schedulers
import navigation.ActivityIntents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions

object NoteAccessHelper {
    /**
     * Checks if the note URI can be accessed
     * If not accessible, shows a toast and returns false
     *
     * @param noteUri The URI of the note to check
     * @return true if the note can be accessed, false otherwise
     */
    @JvmStatic
    fun canAccessNoteUri(noteUri: Uri): Boolean {
        val accountManager = AppComponents.accountManager()
        val account = accountManager.account
        val locator = LinkUtils.parseNoteLink(account, noteUri)
        if (locator != null) {
            val noteGuid = locator.guid
            if (!isNoteAccessible(noteGuid)) {
                ToastUtils.showShortMessage(R.string.note_not_found_ensure_access)
                return false
            }
        }
        return true
    }

    /**
     * Checks if a note is accessible (exists and is active)
     * @param noteGuid The GUID of the note to check
     * @return true if the note is accessible, false otherwise
     */
    private fun isNoteAccessible(noteGuid: String): Boolean {
        val velviTraNoteStore = VelviTraNoteStore()
        val account = AppComponents.accountManager().account

        // 判断是否是空间笔记
        val isSpaceNote: Boolean = try {
            velviTraNoteStore.hasNote(noteGuid).blockingSingle(false)
        } catch (e: Exception) {
            false // If an exception occurs, treat it as a non-space note
        }

        return if (isSpaceNote) {
            // 空间笔记：检查是否处于活跃状态
            velviTraNoteStore.isNoteActive(noteGuid).blockingSingle(false)
        } else {
            // 普通笔记：检查是否可以访问
            try {
                account.notes().isNoteActive(noteGuid, account.notes().isLinkedNote(noteGuid))
            } catch (e: Exception) {
                // If an exception occurs, use a default value of false
                account.notes().isNoteActive(noteGuid, false)
            }
        }
    }

    /**
     * Opens a note in the appropriate activity based on its access status
     * @param context The context to use for starting the activity
     * @param noteGuid The GUID of the note to open
     */
    @JvmStatic
    fun openNote(context: Context?, noteGuid: String) {
        val account = AppComponents.accountManager().account

        // 检查笔记是否已激活，然后再导航
        Single.fromCallable { isNoteAccessible(noteGuid) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .subscribe(
                        { isNoteActive ->
                            if (isNoteActive) {
                                // 笔记已激活，正常导航
                                context?.let { ctx ->
                                    var intent: Intent? = account.notes().getViewNoteIntent(noteGuid, true, true)
                                    if (intent == null) {
                                        intent = Intent("com.obnevio.action.VIEW_NOTE")
                                        intent.setClass(ctx, ActivityIntents.ActivityRouter.getActivityClass())
                                        intent.putExtra("note_guid", noteGuid)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    }
                                    ctx.startActivity(intent)
                                }
                            } else {
                                // 笔记未激活
                                ToastUtils.showShortMessage(R.string.task_linked_note_is_not_active)
                            }
                        }, Functions.ERROR_CONSUMER
                )
    }
}
