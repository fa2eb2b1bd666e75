/*
 * Loads the sharing state of one note and applies changes to it for a sharing screen. fetchData2
 * runs on an IO thread and reads, in order, the unshare flag, the note permissions, the public
 * link and the recipient relationships. setSharedRecipients2 then wraps the recipients as list
 * items, appends a parent-notebook notice and merges unnamed recipients into one row, and a
 * main-thread callback draws the result. setAccessLevel and unshareAll2 store the affected items
 * in pendingItems, call the server, and then update the local store and the in-memory lists.
 * postShareNotification reads pendingItems and clears it. Callbacks look up the current view again
 * because the attached view may change while a call runs.
 */
package com.evernote.sharing

import android.text.TextUtils
import android.util.Log
import android.content.Intent
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.client.BaseAccount
import com.evernote.client.SingleNoteShareClient
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.profile.ProfileSharingPresenter
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.NoteListCursor.NotebookRecipient
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.AppComponents
import com.evernote.util.FeatureFlags
import com.evernote.util.NullSafeStrings
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.obnevio.velvitra.dbhelperwrapper.VelviTraRepository
import com.obnevio.evertask.R
import app.velvitra.VelviTraNoteStore
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.CallbackCompletableObserver
import io.reactivex.internal.operators.completable.CompletableCreate
import io.reactivex.internal.operators.completable.CompletableFromCallable
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import lifecycle.LifecycleTransformers
import logging.Logger2 as Logger
import app.thrift.messages.ShareUpdateResult as ManageNoteSharesResult
import app.thrift.messages.InvitationUpdate as NoteInvitation
import app.thrift.messages.Membership as NoteMembership
import app.sharing.SharedNoteManager
import app.auth.NotePrivilege as NotePrivilegeLevel
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * The first constructor argument is assigned to logger in init, and notebook_guid is stored in
 * mNotebookGuid there. The account must be non-null at construction because init dereferences it
 * with !! to get the note helper.
 */
open class NoteSharingPresenter(de: Logger?, @JvmField protected val shareUtils: ShareUtils, @JvmField protected val connectionHelper: DisplayUtils, @JvmField protected var plurals: PluralFormatter, @JvmField protected var dataHelper: SingleNoteShareClient, account: BaseAccount?, note_guid: String?, notebook_guid: String?, ln_guid: String?, notebook_restrict: Boolean, owner_view: Boolean) : NewSharingPresenter(de, note_guid, ln_guid, account, notebook_restrict, owner_view) {
    /**
     * Share note list
     */
    @JvmField
    protected var sharedItems: MutableList<NewSharingPresenter.SharingMember>? = null
    /**
     * Holds the items a pending change targets. setAccessLevel sets it to a one-item list and
     * unshareAll2 sets it to a copy of sharedItems. postShareNotification reads it with !! and
     * then sets it to null, so it must be set before each notification.
     */
    @JvmField
    protected var pendingItems: MutableList<NewSharingPresenter.SharingMember>? = null
    /**
     * Holds the raw recipient list last passed to setSharedRecipients2, kept beside the wrapped
     * items in sharedItems. An unshare in setAccessLevel removes entries from it.
     */
    @JvmField
    protected var sharedRecipients: List<NotebookRecipient>? = null
    /**
     * Null means no public link is known. fetchData2 sets it from the share properties and
     * createPublicLink sets it from a new link. isPublicShare, canCopyPublicLink and isNoteShared
     * all test it.
     */
    @JvmField
    protected var publicLink: String? = null
    /**
     * Stays null until fetchData2 loads it, and stays null if that load throws. While it is null,
     * hasSharingSettings and both isShareable checks report false.
     */
    @JvmField
    protected var notePermissions: NotePermissions? = null
    /**
     * fetchData2 sets this to true when the note is shared with other users or to a profile. It
     * decides whether the unshare-all control is drawn and whether unshareAll2 does anything.
     */
    @JvmField
    protected var unshareEnabled = false
    /**
     * Maps recipient user id to membership, from the last server relationships load.
     * setAccessLevel passes the matching entry to updateShare. The map is null after the fallback
     * contacts load.
     */
    @JvmField
    protected var membershipsById: Map<Int, NoteMembership?>? = null
    /**
     * Maps recipient identity id to invitation and is filled alongside membershipsById. It is
     * likewise null after the fallback load.
     */
    @JvmField
    protected var invitationsByIdentityId: Map<Long, NoteInvitation?>? = null
    /**
     * The account's note helper, captured once in init. The success path of setAccessLevel reads
     * the note title from it for the notification.
     */
    @JvmField
    protected val noteSharingHelper: NoteHelper?
    @JvmField
    protected val features: FeatureFlags
    @JvmField
    protected val tracker: AnalyticsTracker
    /** The view given through setView, used when no view is attached. */
    @JvmField
    protected var fallbackView: NewSharingView? = null

    /**
     * Finds each recipient row (view type 0) whose user has no name. It removes every later
     * unnamed recipient row with the same privilege and replaces the first row with one
     * AnonymousUserItem whose plural text counts all of them. For example, [A unnamed priv 1, B
     * named, C unnamed priv 1, D unnamed priv 1]: j runs 3 down to 1, removes D and C, and count
     * goes from 2 to 3. The list becomes [anonymous row "3", B]. A lone unnamed user keeps its own
     * row. The list is changed in place and returned.
     */
    private fun collapseAnonymousUsers(items: MutableList<NewSharingPresenter.SharingMember>): MutableList<NewSharingPresenter.SharingMember> {
        // The bound is read again on every pass because duplicates are removed while iterating
        var i = 0
        // The last item is never a starting point because nothing after it could be merged into
        // it. A list of one item is therefore returned unchanged.
        while (i < items.size - 1) {
            val member = items[i]
            if (member.viewType == 0) {
                // View type 0 is taken to mean RecipientItem2; any other class reporting 0 would
                // fail this cast.
                val recipient = member as RecipientItem2
                if (!recipient.recipient!!.user.isSetName()) {
                    // check for any objects past i with the same privilege
                    val privilege = recipient.recipient!!.privilege
                    var count = 0
                    // Scanning downward means removeAt(j) only shifts items that have already been
                    // checked.
                    for (j in items.size - 1 downTo i + 1) {
                        val otherItem = items[j]
                        if (otherItem.viewType == 0) {
                            val otherRecipient = otherItem as RecipientItem2
                            if (!otherRecipient.recipient!!.user.isSetName() && otherRecipient.recipient!!.privilege == privilege) {
                                // we found a similar user. Remove this duplicate user and increment our counter
                                items.removeAt(j)
                                count++
                            }
                        }
                    }

                    // Only collapse two or more duplicate users
                    if (count > 0) {
                        // Account for the user being collapsed into the anonymous row
                        count++
                        val message = plurals.format(R.string.plural_anonymous_user_shared, "N", count.toString())
                        // The replacement row reports view type 4, so later passes of the outer
                        // loop skip it.
                        items[i] = AnonymousUserItem(AnonymousUser(message, privilege))
                    }
                }
            }
            i++
        }
        return items
    }

    /**
     * Returns true only when the item wraps a NotebookRecipient whose user id equals the
     * account's. Any exception, including from a null account, is logged and treated as false.
     */
    private fun isCurrentUser2(item: NewSharingPresenter.SharingMember): Boolean {
        try {
            if (item.item is NotebookRecipient) {
                val recipient = item.item as NotebookRecipient
                return recipient.userId == account!!.userId
            }
        } catch (e: Exception) {
            logger.error("isCurrentUser(): error", e)
        }
        return false
    }

    /**
     * Every item may be removed, regardless of type or the note permissions.
     */
    override fun canRemoveItem(item: NewSharingPresenter.SharingMember): Boolean {
        return true
    }

    /**
     * Every item gets the default permission set; nothing in the item or the note permissions
     * changes it.
     */
    override fun getPermissions(item: NewSharingPresenter.SharingMember): NewSharingPresenter.PermissionSet {
        return NewSharingPresenter.PermissionSet.createDefault()
    }

    /**
     * Counts items that are neither the parent notebook notice nor the current user. For example,
     * [notice, current user, two others] gives 2. An empty list gives 0.
     */
    override fun countRecipients(items: List<NewSharingPresenter.SharingMember>): Int {
        var visibleCount = 0
        for (item in items) {
            // Don't count the parent notebook message
            if (item !is ParentNotebookItem) {
                // Don't count the current user
                if (!isCurrentUser2(item)) {
                    visibleCount++
                }
            }
        }
        return visibleCount
    }

    override fun getRecipients(): List<NewSharingPresenter.SharingMember>? {
        return sharedItems
    }

    override fun isUnshareEnabled(): Boolean {
            // The flag is logged on every read, then returned unchanged.
            Log.d("profile", "profile unshare is enabled:$unshareEnabled")
            return unshareEnabled
    }

    override fun getPublicLink(): String? {
        return publicLink
    }

    /*
     * Checks to ensure that user has permission to "manage" the note.
     */
    fun hasSharingSettings(): Boolean {
        // A null permission object counts as having no sharing settings.
        return notePermissions != null && !notePermissions!!.noShare
    }

    override fun isShareable(): Boolean {
            val permissions = notePermissions
            // Requires both noShare and noSharePublicly to be false, so this check is stricter
            // than hasSharingSettings.
            return permissions != null && !permissions.noShare && !permissions.noSharePublicly
    }

    /**
     * These three getters return the guids kept in the base class; mNotebookGuid is set in init.
     */
    override fun getNoteGuid(): String? = mAttachGuid

    override fun getLinkedNotebookGuid(): String? = mAttachLNBGuid

    override fun getNotebookGuid(): String? = mNotebookGuid

    /** The text a copy puts on the clipboard: the note's public link. */
    override fun getMessageText(): String? = publicLink

    /**
     * True if any list item exists or a public link is known. A list holding only the parent
     * notebook notice also counts as shared.
     */
    override fun isNoteShared(): Boolean = !sharedItems.isNullOrEmpty() || publicLink != null

    override fun isPublicShare(): Boolean = publicLink != null

    /**
     * The parent notebook notice is the only item type reported as not shareable.
     */
    override fun isShareable(shareableItem: NewSharingPresenter.SharingMember): Boolean = shareableItem !is ParentNotebookItem

    /** Draws what was loaded last into a newly attached view. */
    override fun updateView() {
        // Draws only once a fetch has filled sharedItems, so a view attached before the first load
        // completes stays empty until fetchData2 finishes.
        val currentView = view as NewSharingView?
        if (currentView != null && sharedItems != null) {
            currentView.showPeople(sharedItems)
            if (unshareEnabled) {
                currentView.showUnshareAll()
            }
        }
    }

    override fun canManagePublicLinks(): Boolean {
        // All four conditions must hold: an account is present, note sharing is enabled on it, the
        // note has sharing settings, and the PUBLIC_LINKS feature is on for that account.
        return (account != null
                && account!!.info.isNoteSharingEnabled()
                && hasSharingSettings()
                && features.isEnabled(FeatureFlags.Feature.PUBLIC_LINKS, account))
    }

    override fun canEdit(item: NewSharingPresenter.SharingMember): Boolean {
        return hasSharingSettings()
    }

    override fun canCopyPublicLink(): Boolean {
        // Unlike canManagePublicLinks, this requires a known link and does not consult the feature
        // flag.
        return (publicLink != null
                && account != null
                && account!!.info.isNoteSharingEnabled()
                && hasSharingSettings())
    }

    /**
     * Changes or removes one recipient's access. The one-item list becomes pendingItems for the
     * later notification. collapseAnonymousUsers leaves a single item unchanged. The item must
     * wrap a NotebookRecipient because of the unchecked cast that follows.
     */
    override fun setAccessLevel(item: NewSharingPresenter.SharingMember, newPrivilege: NewSharingPresenter.AccessLevel) {
        val theView = view as NewSharingView?
        val items: MutableList<NewSharingPresenter.SharingMember> = ArrayList()
        items.add(item)
        collapseAnonymousUsers(items)
        pendingItems = items
        val recipient = item.item as NotebookRecipient
        // The access level's ordinal is looked up as a privilege value; findByValue may yield
        // null, which the branch below treats as a case of its own.
        val p = NotePrivilegeLevel.findByValue(newPrivilege.ordinal)
        val isUnshare = newPrivilege === NewSharingPresenter.AccessLevel.UNSHARE
        // When offline, the error toast is shown only if the request would change something. The
        // list is then redrawn from sharedItems so the control shows the unchanged state again.
        if (connectionHelper.isNetworkUnreachable()) {
            if (theView != null) {
                if (isUnshare || p!!.value != recipient.privilege) {
                    theView.showErrorToast(R.string.notebook_sharing_error_network)
                }
                theView.showPeople(sharedItems)
            }
            logger.error("onPrivilegeChange(): Network unreachable.", null)
        } else {
            val isReadOnly = !isUnshare && p!!.value != recipient.privilege
            // The server is called only when the privilege lookup gave null, or when this is not
            // an unshare and the privilege differs from the recipient's current one. Otherwise
            // nothing is sent.
            if (p == null || isReadOnly) {
                theView?.showProgress()
                val item1 = membershipsById?.get(recipient.userId)
                val template = invitationsByIdentityId?.get(recipient.identityId)
                // updateShare runs on an IO thread and is cut off after TIMEOUT_MILLIS. The map
                // step below runs only when a response arrives, and it changes local state only
                // after the response is checked for errors.
                val update = shareUtils.updateShare(mAttachGuid, recipient, item1, template, p)
                    .subscribeOn(Schedulers.io())
                    .timeout(NewSharingPresenter.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .map { response ->
                        val res = response as ManageNoteSharesResult
                        // A result carrying errors is turned into an exception, so the error
                        // branch below handles it and none of the local changes after this check
                        // are made.
                        if (res.isSetErrors()) {
                            logger.error("Failed to update single note share permission:", null)
                            throw Exception("Failed to update single note share permission:" + res.errors)
                        }
                        // Local shared-note rows are deleted by user id when it is positive,
                        // otherwise by identity id when that is positive. Then the item leaves
                        // both in-memory lists. sharedItems matches by instance, and
                        // sharedRecipients matches through RecipientItem2.equals.
                        if (isUnshare) {
                            if (recipient.userId > 0) {
                                account!!.noteHelper.deleteSharedNotesForUser(mAttachGuid, recipient.userId)
                            } else if (recipient.identityId > 0L) {
                                account!!.noteHelper.deleteSharedNoteForRecipient(mAttachGuid, recipient.identityId.toInt())
                            }
                            // list items compare equal to the recipient they wrap
                            (sharedRecipients as MutableList<Any?>).remove(item)

                            // update memory cache
                            sharedItems!!.remove(item)
                        } else if (isReadOnly) {
                            // The stored privilege is updated by identity id, while the recipient
                            // object in memory receives the same value directly.
                            account!!.noteHelper.updateSharedNotePrivilege(mAttachGuid, recipient.identityId.toInt(), p!!.value)
                            recipient.privilege = p.value
                        }
                        // Whenever a privilege was found, it is also written onto the in-memory
                        // recipient, so a redraw shows the new level.
                        if (p != null) {
                            recipient.privilege = p.value
                        }
                        true
                    }
                // the timer keeps the progress visible for a minimum time
                Maybe.zip(
                    Maybe.timer(delayMillis, TimeUnit.MILLISECONDS, Schedulers.computation()),
                    update,
                    BiFunction<Long, Boolean, Boolean> { _, res -> res })
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorComplete(Predicate<Throwable> { t ->
                        logger.error("updateSingleNoteSharePrivilege(): Error", t)
                        // On any failure, including the timeout, the error is logged and
                        // swallowed. If a view is attached, it receives the change broadcast, an
                        // error toast and a redraw of sharedItems, and the progress indicator is
                        // hidden.
                        val currentView = view as NewSharingView?
                        if (currentView != null) {
                            val intent = Intent()
                            // The same broadcast, carrying the note guid under note_guid, is sent
                            // on both failure and success.
                            intent.action = "com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"
                            intent.putExtra("note_guid", mAttachGuid)
                            currentView.sendBroadcast(intent)
                            currentView.showErrorToast(R.string.operation_failed)
                            currentView.showPeople(sharedItems)
                            currentView.hideProgress()
                        }
                        true
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        Consumer<Boolean> { res ->
                            logger.debug("updateSingleNoteSharePrivilege(): success:$res", null)
                            // On success the view is looked up again. For an unshare, the list is
                            // redrawn, the removal is tracked, and postShareNotification is called
                            // with state 4 and the note title, which uses up pendingItems. Every
                            // success ends with a toast and hides the progress indicator.
                            val currentView = view as NewSharingView?
                            if (currentView != null) {
                                val intent = Intent()
                                intent.action = "com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"
                                intent.putExtra("note_guid", mAttachGuid)
                                currentView.sendBroadcast(intent)
                                if (isUnshare) {
                                    currentView.showPeople(sharedItems)
                                    Tracker.trackEvent("SPACE", "Share_Note_Page", "Remove_Member_Success", null)
                                    postShareNotification(this@NoteSharingPresenter, noteSharingHelper!!.getNoteTitle(mAttachGuid, canShare), mAttachGuid, 4)
                                }
                                currentView.showToast(R.string.new_sharing_permission_changed)
                                currentView.hideProgress()
                            }
                        },
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION)
            }
        }
    }

    override fun onPrivateLinkClicked() {
        // Fetches the note's link URL on an IO thread, bound to this presenter's lifecycle. A
        // thrown error or an empty link calls onPrivateLinkError; otherwise the link is opened.
        // Both paths cast the view without a null check.
        account!!.noteHelper.getNoteLinkUrlAsync(mAttachGuid)
            .subscribeOn(Schedulers.io())
            .compose(LifecycleTransformers.forSingle(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { link: String?, throwable: Throwable? ->
                if (throwable != null || TextUtils.isEmpty(link)) {
                    logger.error("onUserClickPrivateLink ", throwable)
                    (view as NewSharingView).onPrivateLinkError()
                } else {
                    (view as NewSharingView).openPrivateLink(link)
                }
            }
    }

    override fun unshareAll() {
        // Passing no title means unshareAll2 posts no notification.
        unshareAll2(null)
    }

    override fun setView(view: NewSharingView?) {
        this.fallbackView = view
    }

    /**
     * Stops all sharing of the note. pendingItems receives a copy of sharedItems before the call
     * because the reload started inside the call replaces sharedItems. Nothing is done offline,
     * and nothing is done unless unsharing is enabled.
     */
    override fun unshareAll2(noteTitle: String?) {
        if (sharedItems != null) {
            pendingItems = ArrayList(sharedItems!!)
        }
        val theView = view as NewSharingView?
        if (connectionHelper.isNetworkUnreachable()) {
            if (theView != null) {
                theView.showErrorToast(R.string.notebook_sharing_error_network)
            }
            logger.error("unshareAll(): Network unreachable.", null)
        } else {
            if (isUnshareEnabled) {
                theView?.showProgress()
                // The count is taken before unsharing, over shareable items minus the current
                // user. For example, three other recipients plus a parent notice give 3, which
                // fills N in the result message.
                val count = countRecipients(filterShareable(sharedItems))
                val hasPublicLink = canCopyPublicLink()
                RxJavaPlugins.onAssembly(
                    SingleFromCallable(Callable<Int> {
                        // network call
                        dataHelper.unshareNote(mAttachGuid)
                        var responseId = 0
                        // The public link is removed only if it could be copied, and the removal
                        // is waited for on this IO thread. This choice also decides which message
                        // id is returned.
                        if (hasPublicLink) {
                            deletePublicLink().blockingAwait()
                            // unshareEnabled is read here before the reload below can change it.
                            responseId = if (unshareEnabled) {
                                R.string.stop_sharing_with_everyone_note_success_and_unlink
                            } else {
                                R.string.public_link_disabled
                            }
                        } else {
                            responseId = R.string.stop_sharing_with_everyone_note_success
                        }
                        logger.debug("unshareAll(): success!", null)
                        // fetchData2 only schedules its own load and returns at once. The reload
                        // reaches the view through that load's own callbacks.
                        fetchData2()
                        responseId
                    }))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<Int> { response: Int ->
                            Log.d("profile", "profile note title is:" + noteTitle)
                            // A success toast is shown whether or not a view is attached, in
                            // addition to the message below.
                            ToastUtils.show(R.string.profile_stop_share_success)
                            if (!TextUtils.isEmpty(noteTitle)) {
                                Log.d("profile", "profile before send notification")
                                // A notification with state 5 is sent only for a non-empty title.
                                // It reads the pendingItems copy taken at the start.
                                postShareNotification(this@NoteSharingPresenter, noteTitle, mAttachGuid, 5)
                            }
                            if (theView != null) {
                                theView.hideProgress()
                                theView.showMessage(plurals.format(response, "N", count.toString()))
                            } else {
                                // theView was captured when the unshare started. If it was null
                                // then, the view from setView is used and must have been set.
                                fallbackView!!.hideProgress()
                                fallbackView!!.showMessage(plurals.format(response, "N", count.toString()))
                            }
                        },
                        Consumer<Throwable> { throwable: Throwable ->
                            logger.error("unshareAll(): error!", throwable)
                            if (theView != null) {
                                theView.hideProgress()
                                theView.showToast(R.string.stop_sharing_with_everyone_note_fail)
                            } else {
                                fallbackView!!.showToast(R.string.stop_sharing_with_everyone_note_fail)
                            }
                        })
            }
        }
    }

    /**
     * Returns the cached link immediately. Otherwise it requests one on an IO thread, fails with
     * IllegalArgumentException on an empty result, and caches the link in publicLink before
     * emitting it.
     */
    fun createPublicLink(): Single<String> {
        if (publicLink != null) {
            return Single.just(publicLink!!)
        }
        return RxJavaPlugins.onAssembly(SingleFromCallable(Callable<String> {
            val link = shareUtils.startSharingNote2(mAttachGuid, mAttachLNBGuid)
            if (NullSafeStrings.isEmpty(link)) {
                throw IllegalArgumentException("note link is empty")
            }
            publicLink = link
            if (!Evernote.isPublicBuild()) {
                logger.debug("createPublicLink: got note sharing link: $link", null)
            }
            link
        })).subscribeOn(Schedulers.io())
    }

    fun deletePublicLink(): Completable {
        if (publicLink == null) {
            return createPublicLink().ignoreElement()
        } else if (publicLink != null) {
            // With a cached link, the deletion runs the Unshare task on an IO thread. unshareAll2
            // waits on it with blockingAwait.
            val completable: Completable = RxJavaPlugins.onAssembly(CompletableCreate(Unshare(this)))
            return completable.subscribeOn(Schedulers.io())
        } else {
            return Completable.complete()
        }
    }

    /**
     * Loads the sharing state on an IO thread. Three separate try blocks keep one failing step
     * from stopping the others. Permissions are loaded first because hasSharingSettings gates the
     * server load and applyPrivilege reads them. An access-denied error is kept and rethrown after
     * the fallback load.
     */
    override fun fetchData2() {
        val fetchTask = Callable<Any> {
            logger.debug("fetchData(): start", null)
            var success = false
            var ex: Exception? = null
            try {
                unshareEnabled = account!!.noteHelper.isSharedWithOtherUsers(mAttachGuid)
                val profileUnshareEnabled = ProfileSharingPresenter.isSharedToProfile(mAttachGuid, account)
                // Sharing to a profile also enables unsharing, even when no other users share the
                // note.
                unshareEnabled = unshareEnabled || profileUnshareEnabled
                notePermissions = NotePermissionHelper.loadNotePermissions(account, mAttachGuid)
            } catch (e: Exception) {
                logger.error("loadPermissions() failed ", e)
            }
            try {
                // The reachability of the network is passed to ensureNoteShared. publicLink is
                // replaced only when properties come back, so a previously known link survives a
                // null result.
                val props = shareUtils.ensureNoteShared(mAttachGuid, !connectionHelper.isNetworkUnreachable(), mAttachLNBGuid)
                if (props != null) {
                    publicLink = props.url
                }
            } catch (e: Exception) {
                logger.error("loadPublicLink(): get note sharing properties error", e)
            }
            try {
                logger.debug("loadShareRecipients(): first try", null)
                if (hasSharingSettings()) {
                    try {
                        logger.debug("loadShareRecipients(): second try", null)
                        val result = dataHelper.getShareRelationships(mAttachGuid)
                        // Create a list of all recipients
                        if (result != null) {
                            logger.debug("loadShareRecipients(): relationships not null", null)
                            val recipients: MutableList<NotebookRecipient> = ArrayList()
                            val membershipIds: MutableMap<Int, NoteMembership?> = HashMap()
                            val invitationIdentityIds: MutableMap<Long, NoteInvitation?> = HashMap()
                            if (result.isSetMemberships()) {
                                logger.debug("loadShareRecipients(): has memberships " + result.memberships.size, null)
                                for (membership in result.memberships) {
                                    // A later membership with the same user id replaces the
                                    // earlier one in the map, but both are added to the recipient
                                    // list.
                                    membershipIds[membership.recipientUserId] = membership
                                    recipients.add(shareUtils.toRecipient(membership))
                                }
                            }
                            if (result.isSetInvitations()) {
                                logger.debug("loadShareRecipients(): has invitations: " + result.invitations.size, null)
                                for (invitation in result.invitations) {
                                    // Invitations are keyed by recipient identity id; duplicates
                                    // behave as they do for memberships.
                                    invitationIdentityIds[invitation.recipientIdentityId] = invitation
                                    recipients.add(NotebookRecipient.fromInvitation(invitation))
                                }
                            }
                            // Apply the note permissions to the current user's item
                            for (r in recipients) {
                                // The current user's entry has its privilege recomputed from
                                // notePermissions; the old and new levels are compared only for
                                // the debug log.
                                if (r.userId == account!!.userId) {
                                    val old = NotePrivilegeLevel.findByValue(r.privilege)
                                    r.applyPrivilege(notePermissions)
                                    val current = NotePrivilegeLevel.findByValue(r.privilege)
                                    if (old !== current) {
                                        logger.debug("Updated privilege level for current user item, old $old, new $current", null)
                                    }
                                }
                            }
                            setSharedRecipients2(recipients, membershipIds, invitationIdentityIds)
                            success = true
                        }
                    } catch (e: Exception) {
                        // A missing note is held back and rethrown after the fallback load, so the
                        // error handler can close the screen. The VelviTra check runs separately.
                        if (dataHelper.isNoteAccessDenied(e)) {
                            val guid = mAttachGuid
                            val spaceCheck: Observable<Boolean> = if (guid != null) {
                                VelviTraRepository.checkSpaceGuids(mutableListOf(guid))
                            } else {
                                Observable.just(false)
                            }
                            spaceCheck.subscribe(ShareUtils_Callback(this))
                            ex = e
                        } else {
                            logger.error("loadShareRecipients(): error getting results from server", e)
                        }
                    }
                }
                // This runs whenever the server load did not finish. It uses the local contacts
                // and null maps, so setAccessLevel later finds no membership or invitation to pass
                // on.
                if (!success) {
                    logger.debug("loadShareRecipients(): not successful, get direct single note shared with", null)
                    setSharedRecipients2(shareUtils.getContacts(mAttachGuid), null, null)
                }
            } catch (e: Exception) {
                logger.error("loadShareRecipients(): get note sharing properties error", e)
            }
            if (ex != null) {
                // Rethrowing makes the completable report an error and routes it to the error
                // consumer below.
                throw ex
            }
            true
        }
        // The load runs on an IO thread, is bound to this presenter's lifecycle, and delivers its
        // result on the main thread.
        RxJavaPlugins.onAssembly(CompletableFromCallable(fetchTask))
            .subscribeOn(Schedulers.io())
            .compose(LifecycleTransformers.forCompletable(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                CallbackCompletableObserver(
                    Consumer<Throwable> { throwable: Throwable ->
                        logger.error("fetchData(): error encountered", throwable)
                        // With no view attached, the error is only logged. Otherwise the screen is
                        // finished after the access check below, for any error.
                        val emptyView = view as NewSharingView?
                        if (emptyView == null) {
                            logger.error("view in error handler is null, that's bad", null)
                            return@Consumer
                        }
                        // If exception shows that note is not valid, display an error message first.
                        if (throwable is Exception && dataHelper.isNoteAccessDenied(throwable)) {
                            // The access-lost toast is skipped when the note guid appears in the
                            // listing returned for argument 1. If that listing emits nothing,
                            // false is used.
                            val isTransient = VelviTraNoteStore().listNoteGuidAndSpaceIds(1)
                                .map { pairs -> pairs.any { it.first == mAttachGuid } }
                                .blockingFirst(false)
                            if (!isTransient) {
                                emptyView.showErrorToast(R.string.no_longer_have_access_to_note)
                            }
                        }
                        emptyView.finishActivity()
                    },
                    Action {
                        // On completion the list and the unshare control are drawn. The link
                        // section is hidden without sharing settings. With the PUBLIC_LINKS
                        // feature off, only a description is set. Otherwise the section shows
                        // whether the public link can be copied.
                        val currentView = view as NewSharingView?
                        logger.debug("fetchData(): onSubscribe", null)
                        if (currentView != null) {
                            logger.debug("fetchData(): onSubscribe(): call showPeople", null)
                            currentView.showPeople(sharedItems)
                            if (unshareEnabled) {
                                currentView.showUnshareAll()
                            }
                            if (!hasSharingSettings()) {
                                currentView.setLinkDescription(R.string.only_people_with_access_internal_link)
                                currentView.setLinkSectionVisible(false)
                            } else {
                                if (!features.isEnabled(FeatureFlags.Feature.PUBLIC_LINKS, account)) {
                                    currentView.setLinkDescription(R.string.only_people_with_access)
                                } else {
                                    currentView.setPublicLinkAvailable(canCopyPublicLink())
                                }
                                currentView.setLinkSectionVisible(true)
                            }
                        }
                    }
                )
            )
    }

    /**
     * Replaces the displayed items. Each recipient is wrapped, and a parent notebook notice is
     * appended when a notebook guid is known and its share count is positive. Then unnamed users
     * are merged. The maps are stored exactly as given, including null.
     */
    fun setSharedRecipients2(r: List<NotebookRecipient>, memberships: Map<Int, NoteMembership?>?, invitations: Map<Long, NoteInvitation?>?) {
        logger.debug("setSharedRecipients(): " + r.size, null)
        sharedRecipients = r
        val items: MutableList<NewSharingPresenter.SharingMember> = ArrayList()
        for (item in r) {
            items.add(RecipientItem2(item))
        }

        // Show a message when the parent notebook is shared too
        if (mNotebookGuid != null) {
            val num_shares = account!!.notebookHelper.getShareCount(mNotebookGuid!!, canShare)
            if (num_shares > 0) {
                val parent_shared = account!!.notebookHelper.getNotebookName(mNotebookGuid!!, canShare)
                // A share count of 2 fills N with "2" and NOTEBOOK with the notebook name, or with
                // an empty string if the name is null.
                val message = plurals.format(R.string.plural_parent_notebook_shared, "N", num_shares.toString(), "NOTEBOOK", parent_shared.orEmpty())
                // The notice has view type 3, so collapseAnonymousUsers skips it.
                items.add(ParentNotebookItem(NotebookSharedText(message)))
            }
        }
        collapseAnonymousUsers(items)
        sharedItems = items

        membershipsById = memberships
        invitationsByIdentityId = invitations
    }

    // Equality against the wrapped value lets list removals match by recipient
    class RecipientItem2(var recipient: NotebookRecipient?) : NewSharingPresenter.SharingMember {
        /**
         * Returns the wrapped recipient, which isCurrentUser2 and postShareNotification inspect.
         */
        override fun getItem(): Any? {
            return recipient
        }

        /**
         * View type 0 marks recipient rows; collapseAnonymousUsers depends on this value for its
         * cast.
         */
        override fun getViewType(): Int {
            return 0
        }

        /**
         * When the other value is a NotebookRecipient, equality compares it with the wrapped
         * recipient. For anything else, equality falls back to instance identity.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is NotebookRecipient) {
                other == recipient
            } else {
                super.equals(other)
            }
        }
    }

    class ParentNotebookItem(var message: NotebookSharedText) : NewSharingPresenter.SharingMember {
        /**
         * The parent notebook notice is excluded from counting, shareability and notifications.
         */
        override fun getItem(): Any? {
            return message
        }

        override fun getViewType(): Int {
            // View type 3 marks the parent notebook notice row.
            return 3
        }

        override fun equals(other: Any?): Boolean {
            return if (other is NotebookSharedText) {
                other == message
            } else {
                super.equals(other)
            }
        }
    }

    class AnonymousUserItem(private val anonymousUser: AnonymousUser) : NewSharingPresenter.SharingMember {
        /**
         * The item is an AnonymousUser, not a NotebookRecipient, so postShareNotification leaves
         * merged users out.
         */
        override fun getItem(): Any? {
            return anonymousUser
        }

        override fun getViewType(): Int {
            // View type 4 marks a merged row, which later collapse passes skip.
            return 4
        }

        override fun equals(other: Any?): Boolean {
            return if (other is AnonymousUser) {
                other == anonymousUser
            } else {
                super.equals(other)
            }
        }
    }

    /**
     * Holds the formatted text of the parent notebook notice.
     */
    class NotebookSharedText {
        var text: String

        constructor(text: String) {
            this.text = text
        }
    }

    /**
     * Holds the plural text and the privilege shared by all users merged into one row.
     */
    class AnonymousUser {
        @JvmField
        val text: String
        @JvmField
        val privilege: Int

        constructor(text: String, privilege: Int) {
            this.text = text
            this.privilege = privilege
        }
    }

    companion object {
        /**
         * Builds a JSON array of user id strings from pendingItems. Parent notices, the current
         * user and items not wrapping a NotebookRecipient are skipped. The array is sent with the
         * account username, shareState, the presenter's note guid and the active account's user
         * id, and then pendingItems is cleared.
         */
        fun postShareNotification(presenter: NoteSharingPresenter, senderName: String?, noteGuid: String?, shareState: Int) {
            val recipientMemberships = JsonArray()
            val items = presenter.pendingItems
            // pendingItems must be non-null here; it is dereferenced with !!.
            for (item in items!!) {
                if (item is ParentNotebookItem) {
                    // no need to notify the user
                    continue
                }
                if (presenter.isCurrentUser2(item)) {
                    continue
                }
                if (item is RecipientItem2) {
                    val recipient = item.recipient
                    val userId = recipient!!.userId
                    recipientMemberships.add(userId.toString())
                } else if (item is NewSharingPresenter.SharingMember) {
                    val value = item.item
                    if (value is NotebookRecipient) {
                        val userId = value.userId
                        recipientMemberships.add(userId.toString())
                    }
                }
            }
            val sender_id = presenter.account!!.info.username
            // A manager is created and registered when none is present yet.
            if (SharedNoteManager.getInstance() == null) {
                synchronized(SharedNoteManager::class.java) {
                    SharedNoteManager.putInstance(SharedNoteManager())
                }
            }
            SharedNoteManager.getInstance()!!.sendNotification(recipientMemberships, sender_id, shareState, presenter.mAttachGuid, AppComponents.accountManager().account.info.userId.toString())
            presenter.pendingItems = null
        }
    }

    /**
     * The logger, notebook guid and note helper come from the constructor arguments, while the
     * feature flags and tracker come from AppComponents.
     */
    init {
        logger = de
        mNotebookGuid = notebook_guid
        noteSharingHelper = account!!.noteHelper
        features = AppComponents.features()
        tracker = AppComponents.tracker()
    }
}
