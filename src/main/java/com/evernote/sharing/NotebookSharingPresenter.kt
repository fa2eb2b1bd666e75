/*
 * Drives the sharing screen for a whole notebook. It loads invitations, memberships and an
 * optional business-publish row into recipientItems and draws them in a NewSharingView. Privilege
 * changes and unshare-all requests go through ShareUtils against the NotebookShareSession. Loading
 * runs on an io thread and lands on the main thread, and sync events for the attached notebook
 * trigger a reload. recipientItems is the shared state: loadRecipients replaces it, while
 * updatePrivilege and unshareAll edit it in place before the view is redrawn, and each change
 * checks the network before sending anything.
 */
package com.evernote.sharing

import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.AppAccountInfo
import com.evernote.client.BaseAccount
import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncService
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.notebook.NotebookShareSession
import com.evernote.util.CollectionUtils
import com.evernote.util.NullSafeStrings
import com.obnevio.evertask.R
import services.ServiceLocator
import app.thrift.messages.Invitation
import app.thrift.messages.NotebookRef
import app.thrift.messages.MembershipResult
import app.thrift.messages.UserMembership
import app.auth.SharePrivilege
import app.auth.NotebookRestrictions
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import lifecycle.LifecycleTransformers
import mvp.BaseView
import logging.Logger2 as Logger
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * Notebook variant of the sharing presenter; the note, message and public-link members return null
 * or false because only people and the business library are given access here.
 */
open class NotebookSharingPresenter(
    logger: Logger,
    protected var shareUtils: ShareUtils,
    protected var networkMonitor: DisplayUtils,
    protected val notebookManager: NotebookShareSession,
    attachGuid: String?, attachLNBGuid: String?,
    sharingEnabled: Boolean,
    readOnly: Boolean,
    account: BaseAccount?
) : NewSharingPresenter(logger, attachGuid, attachLNBGuid, account, sharingEnabled, readOnly) {
    /** The notebook belongs to a business (the screen passes isBusiness as the last flag). */
    protected val isBusinessNotebook: Boolean = readOnly
    /**
     * Subscription of the latest recipient load, kept so a new load or onDetach can cancel the
     * previous one.
     */
    protected var recipientsDisposable: Disposable? = null
    /**
     * Null until the first load delivers; the view is handed this same list, and updatePrivilege
     * and unshareAll change it in place.
     */
    protected var recipientItems: MutableList<NewSharingPresenter.SharingMember>? = null
    /**
     * Restrictions read during a load, for business notebooks only; while null, editing and adding
     * recipients are not restricted, but publishing to the business library counts as not allowed.
     */
    protected var businessPrefs: NotebookRestrictions? = null

    override fun onAttachView(view: BaseView) {
        super.onAttachView(view)
        // Reloads whenever a sync reports a rename or linked-notebook update whose guid matches
        // either attached guid; the lifecycle transformer ends the subscription together with the
        // view.
        Observable.merge(
            SyncService.observeEvents(SyncBroadcast.NotebookRenamed::class.java)
                .map { it.guid },
            SyncService.observeEvents(SyncBroadcast.LinkedNotebookUpdated::class.java)
                .map { it.guid })
            .filter { guid -> (NullSafeStrings.areEqual(guid, mAttachGuid) || NullSafeStrings.areEqual(guid, mAttachLNBGuid)) }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LifecycleTransformers.forObservable(this))
            .subscribe(Consumer { loadRecipients() }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun onDetach() {
        super.onDetach()
        // The session is closed on a separate thread so the caller does not wait on it; a load
        // still running is then cancelled.
        Thread(Runnable { notebookManager.close() }).start()
        if (recipientsDisposable != null) {
            recipientsDisposable!!.dispose()
        }
    }

    override fun getLinkedNotebookGuid() = mAttachLNBGuid

    override fun getNotebookGuid() = mAttachGuid

    /** A notebook share has no note. */
    override fun getNoteGuid(): String? = null

    override fun getMessageText(): String? = null

    /**
     * True when at least one person row exists; the business row is not counted.
     */
    override fun isNoteShared(): Boolean = countRecipients(recipientItems.orEmpty()) > 0

    /** The business-publish row is shown apart from the people list. */
    override fun isShareable(shareableItem: NewSharingPresenter.SharingMember): Boolean = shareableItem !is BusinessPublishItem

    /** Draws what was loaded last into a newly attached view. */
    override fun updateView() {
        // Nothing is drawn before the first load has set recipientItems.
        val currentView = view as NewSharingView?
        if (currentView != null && recipientItems != null) {
            currentView.showPeople(recipientItems)
        }
    }

    override fun getPublicLink(): String? {
        return null
    }

    /**
     * A member whose item is not a ShareUtils.Recipient throws on the cast and yields
     * PermissionSet.none(); only user memberships (UserMembership) carry restrictions, and invitations are
     * flagged by the second argument.
     */
    override fun getPermissions(sharingMember: NewSharingPresenter.SharingMember): NewSharingPresenter.PermissionSet {
        try {
            val item = sharingMember.getItem() as ShareUtils.Recipient
            val restrictions = if (item.isUser) (item.recipient as UserMembership).getRestrictions() else null
            // The second argument marks invitations; the last two come from the session's linked
            // flag and whether sync is enabled.
            return NewSharingPresenter.PermissionSet(restrictions, !item.isUser, notebookManager.hasLinkedFlag(), notebookManager.isSyncEnabled())
        } catch (e: Exception) {
            logger.error("isModifiable(): error", e)
            return NewSharingPresenter.PermissionSet.none()
        }

    }

    /**
     * Example: a business row plus two people gives 2.
     */
    override fun countRecipients(members: List<NewSharingPresenter.SharingMember>): Int {
        return (members.filter({ member -> member !is BusinessPublishItem })).size
    }

    override fun getRecipients(): List<NewSharingPresenter.SharingMember>? {
        return recipientItems
    }

    override fun canEdit(member: NewSharingPresenter.SharingMember): Boolean {
        try {
            // Outside a business notebook every row is editable; inside one, the signed-in user's
            // own membership is not, and no row is when the restrictions forbid creating shared
            // notebooks.
            if (!isBusinessNotebook) {
                return true
            }
            val selected = isSelfItem(account!!.info, member)
            val isOwner = !selected && !(businessPrefs != null && businessPrefs!!.isNoCreateSharedNotebooks())
            return isOwner
        } catch (e: Exception) {
            // A null account throws at the check above and also lands here, so the row counts as
            // not editable.
            logger.error("isModifiable(): error", e)
            return false
        }

    }

    override fun canManagePublicLinks(): Boolean {
        return false
    }

    override fun isUnshareEnabled(): Boolean {
        // No rows, or a linked notebook whose sync is off, leaves nothing to unshare.
        if (CollectionUtils.isNullOrEmpty(recipientItems)) {
            return false
        }

        if (notebookManager.hasLinkedFlag() && !notebookManager.isSyncEnabled()) {
            return false
        }

        // One qualifying row is enough: a published business row the user can fully access, or a
        // person row that is editable and whose permissions allow setting modify.
        for (member in recipientItems!!) {
            if (member is BusinessPublishItem && member.isPublished) {
                if (hasFullAccess(member)) {
                    return true
                }
            } else if (!(member is BusinessPublishItem)
                && canEdit(member) && getPermissions(member).canSetModify
            ) {
                return true
            }
        }

        return false
    }

    override fun canRemoveItem(member: NewSharingPresenter.SharingMember): Boolean {
        return true
    }

    override fun setAccessLevel(member: NewSharingPresenter.SharingMember, sharePrivilege: NewSharingPresenter.AccessLevel) {
        val notebookView = view as NewSharingView?
        val targetPriv: SharePrivilege? = when (sharePrivilege) {
            // MODIFY_NOTE and FULL_ACCESS map to the matching privilege, UNSHARE to null meaning
            // removal, and any other level to read plus activity.
            NewSharingPresenter.AccessLevel.MODIFY_NOTE -> SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY
            NewSharingPresenter.AccessLevel.FULL_ACCESS -> SharePrivilege.FULL_ACCESS
            NewSharingPresenter.AccessLevel.UNSHARE -> null
            else -> SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY
        }
        val item = member.getItem() as ShareUtils.Recipient
        // Offline, the error appears only for an unshare or a real change of privilege, and the
        // list is redrawn either way so the row shows its stored level again.
        if (networkMonitor.isNetworkUnreachable()) {
            if (notebookView != null) {
                if (sharePrivilege == NewSharingPresenter.AccessLevel.UNSHARE) {
                    notebookView.showErrorRes(R.string.notebook_sharing_error_network)
                } else if (targetPriv != null &&
                    targetPriv != item.recipient.let { if (it is Invitation) it.privilege else if (it is UserMembership) it.bestPrivilege else null }
                ) {
                    notebookView.showErrorRes(R.string.notebook_sharing_error_network)
                }
                notebookView.showPeople(recipientItems)
            }
            logger.error("onPrivilegeChange(): Network unreachable.", null)
            return
        }

        // Requires member to be a RecipientItem2; its current privilege is turned into an
        // AccessLevel by toSharePrivilege.
        val shareItem = (member as RecipientItem2).shareItem
        val itemSharePriv = toSharePrivilege(
            if (shareItem.isUser) (shareItem.recipient as UserMembership).bestPrivilege else (shareItem.recipient as Invitation).privilege)
        // Example: an invitation at MODIFY_NOTEBOOK_PLUS_ACTIVITY gives MODIFY_NOTE, so choosing
        // MODIFY_NOTE again returns here without sending a request.
        if (sharePrivilege === itemSharePriv) {
            logger.debug("onPrivilegeChange(): do nothing since the values are the same", null)
            return
        }

        notebookView?.showProgress()
        val req: NotebookRef = shareUtils.applyPrivilege(item, targetPriv)

        // Requests that carry no change are skipped, and the progress indicator shown by the
        // call above is hidden again.
        if (ShareUtils.hasPendingChanges(req)) {
            // The membership request runs on io threads and fails after TIMEOUT_MILLIS; a reply
            // carrying errors makes updatePrivilege throw, so both cases reach onErrorComplete
            // below.
            val update = shareUtils.updateMembership(notebookManager, req)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .timeout(NewSharingPresenter.TIMEOUT_MILLIS,
                    TimeUnit.MILLISECONDS)
                .map { reply -> updatePrivilege(this, reply, member, targetPriv) }
            // The timer keeps the progress visible for a minimum time
            Maybe.zip(Maybe.timer(delayMillis, TimeUnit.MILLISECONDS, Schedulers.computation()),
                update,
                object :
                    BiFunction<Long, Boolean, Boolean> {
                    // zip waits for both the timer and the update, then passes on only the
                    // update's result.
                    override fun apply(aLong: Long, aBoolean: Boolean): Boolean {
                        return aBoolean
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).onErrorComplete(Predicate<Throwable> { e ->
                    logger.error("staticUpdateNotebookSharePrivilege(): Error", e)
                    // Any failure shows a generic error, redraws the list to undo the choice in
                    // the UI and hides progress; the stream then completes empty, so the success
                    // consumer below does not run.
                    val notebookView = view as NewSharingView?
                    if (notebookView != null) {
                        notebookView.showErrorRes(R.string.operation_failed)
                        notebookView.showPeople(recipientItems)
                        notebookView.hideProgress()
                    }
                    true
                })
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { success ->
                    logger.debug("staticUpdateNotebookSharePrivilege(): success:$success", null)
                    // On success the local recipient already holds the new privilege; for an
                    // unshare updatePrivilege removed the row, so the list is redrawn.
                    val notebookView3 = view as NewSharingView?
                    if (notebookView3 != null) {
                        if (sharePrivilege == NewSharingPresenter.AccessLevel.UNSHARE) {
                            notebookView3.showPeople(recipientItems)
                        }
                        notebookView3.showMessage(R.string.new_sharing_permission_changed)
                        notebookView3.hideProgress()
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        } else {
            notebookView?.hideProgress()
        }
    }

    override fun fetchData2() {
        loadRecipients()
    }

    /**
     * Removes every shareable recipient except the user's own membership and the business row,
     * then unpublishes if a linked notebook is stored; does nothing when isUnshareEnabled() is false.
     */
    override fun unshareAll() {
        val notebookView = view as NewSharingView?
        if (networkMonitor.isNetworkUnreachable()) {
            // Offline the error is shown and nothing is sent.
            notebookView?.showErrorRes(R.string.notebook_sharing_error_network)
            logger.error("unshareAll(): Network unreachable.", null)
            return
        }

        var msgId: Int
        if (isUnshareEnabled()) {
            notebookView?.showProgress()
            // Each step is collected as a deferred Maybe; nothing is sent until the concat below
            // is subscribed.
            val updateRem: MutableList<Maybe<Boolean>> = ArrayList()
            for (i in recipientItems!!.indices) {
                val sharingMember = recipientItems!![i]
                if (sharingMember is BusinessPublishItem) {
                    continue
                }

                if (isSelfItem(account!!.info, sharingMember)) {
                    continue
                }

                val shareItem = sharingMember.getItem() as ShareUtils.Recipient
                // Each removal uses a null privilege, and its reply goes through updatePrivilege,
                // which drops the row from recipientItems on success.
                val req: NotebookRef = shareUtils.applyPrivilege(shareItem, null)
                val membershipChange = shareUtils.updateMembership(notebookManager, req)
                    .map { reply -> updatePrivilege(this@NotebookSharingPresenter, reply, sharingMember, null) }
                updateRem.add(membershipChange)
            }
            // When a linked notebook is stored, a last step turns off restrictions, asks for a
            // manual sync and swaps the first business row for an unpublished copy at the same
            // index, so the row keeps its place.
            if (notebookManager.hasLinkedNotebookStored()) {
                val unpublishOp = Maybe.fromCallable(object : Callable<Boolean> {
                    override fun call(): Boolean {
                        notebookManager.updateRestrictions(false)
                        SyncService.requestSync(SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                            ("auto sync after unpublishing via unshare all" + javaClass.name))
                        for (i in recipientItems!!.indices) {
                            if (recipientItems!!.get(i) !is BusinessPublishItem) {
                                continue
                            }

                            val businessName = if (account != null) account?.info?.getBusinessName() else ""
                            val unpublishedItem = BusinessPublishItem(businessName!!, false, null, null, false)
                            recipientItems!!.removeAt(i)
                            recipientItems!!.add(i, unpublishedItem)
                            break
                        }
                        return true
                    }
                })
                updateRem.add(unpublishOp)
            }

            // The count is taken before any step runs, so the removals do not lower it. Example: a
            // count of 3 with a stored linked notebook picks the success-and-unpublish message
            // with N set to 3, and a count of 0 picks the unpublish-only message.
            val userSharingCount = countRecipients(filterShareable(recipientItems))
            if (notebookManager.hasLinkedNotebookStored() && userSharingCount > 0) {
                msgId = R.string.stop_sharing_with_everyone_notebook_success_and_unpublish
            } else if (notebookManager.hasLinkedNotebookStored()) {
                msgId = R.string.stop_sharing_with_everyone_notebook_unpublish
            } else {
                msgId = R.string.stop_sharing_with_everyone_notebook_success
            }

            val finalMsgId = msgId
            // concat runs the steps one after another in list order; the first error stops the
            // rest and goes to the error consumer, which redraws whatever the completed steps left
            // in recipientItems.
            Maybe.concat(updateRem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    @Throws(Exception::class)
                    override fun accept(success: Boolean?) {
                        logger.debug("unshareAll(): onSuccess() $success", null)
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        logger.error("unshareAll(): error", throwable)
                        if (notebookView != null) {
                            notebookView.hideProgress()
                            notebookView.showPeople(recipientItems)
                        }
                    }
                }, object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        logger.debug("unshareAll(): onComplete()", null)
                        // The message is shown only after every step completed, with N filled from
                        // the earlier count through the plural formatter.
                        if (notebookView != null) {
                            notebookView.hideProgress()
                            notebookView.showPeople(recipientItems)
                            val messageFormatter = ServiceLocator
                                .get(
                                    Evernote.getAppContext(),
                                    PluralFormatterProvider::class.java)
                                .getFormatter()
                            notebookView.showMessage(messageFormatter.format(finalMsgId, "N", Integer.toString(userSharingCount)))
                        }
                    }
                })
        }
    }

    override fun isPublicShare(): Boolean {
        return false
    }

    open fun savePermalink(sharingPermalink: String?) {
        // Intentionally empty.
    }

    open fun loadRecipients() {
        // Cancels a previous load so an older result cannot overwrite a newer one.
        if (recipientsDisposable != null) {
            recipientsDisposable!!.dispose()
        }
        recipientsDisposable = Single.fromCallable(Callable {
            val loadedItems: MutableList<NewSharingPresenter.SharingMember> = ArrayList()
            try {
                // A fresh list is built before loading, so an exception part way leaves a
                // partial list that is still delivered to the view.
                if (isBusinessNotebook) {
                    // Restrictions are read first because addBusinessItem below uses them to
                    // decide canPublishToBusiness.
                    businessPrefs = shareUtils.getNote(mAttachLNBGuid)
                }

                // add invitations and memberships
                val shareRelationships = notebookManager.getShareRelationships()
                // The business row is added only when sync is enabled, the account is a business
                // user and its business id equals the value from getNoteCount(); it then comes
                // first, before invitations and memberships.
                if (notebookManager.isSyncEnabled() &&
                    account != null && account!!.info.isBusinessUser() &&
                    account!!.info.getBusinessId() == notebookManager.getNoteCount()) {
                    addBusinessItem(this, loadedItems)
                }
                // Invitations become rows marked non-user and memberships rows marked user, which
                // is what the later casts to Invitation or UserMembership rely on.
                shareRelationships.getInvitations()?.forEach { invitation ->
                    loadedItems.add(RecipientItem2(ShareUtils.Recipient(invitation.getDisplayName(), false, invitation, notebookManager.getRecipientName(invitation))))
                }
                shareRelationships.getMemberships()?.forEach { membership ->
                    loadedItems.add(RecipientItem2(ShareUtils.Recipient(membership.getDisplayName(), true, membership, notebookManager.getRecipientNameFromUserId(membership))))
                }
            } catch (e: Exception) {
                logger.error("failed to populate recipient items", e)
            }
            loadedItems
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { items ->
                recipientItems = items
                // The loaded list replaces recipientItems wholesale on the main thread; adding
                // recipients is blocked only when the restrictions forbid creating shared
                // notebooks.
                val notebookView = view as NewSharingView?
                if (notebookView != null) {
                    notebookView.showPeople(items)
                    notebookView.setAddRecipientEnabled(businessPrefs == null || !businessPrefs!!.isNoCreateSharedNotebooks())
                }
                // The finished subscription is disposed after delivery and also after an error,
                // which is otherwise dropped without reaching the view.
                if (recipientsDisposable != null) {
                    recipientsDisposable!!.dispose()
                }
            }, Consumer {
                if (recipientsDisposable != null) {
                    recipientsDisposable!!.dispose()
                }
            })
    }

    /**
     * Only user memberships (UserMembership) can match the signed-in account; invitations and the business
     * row never do.
     */
    private fun isSelfItem(accountInfo: AppAccountInfo, member: NewSharingPresenter.SharingMember): Boolean {
        if (member.getItem() !is ShareUtils.Recipient) {
            return false
        }
        val item = member.getItem() as ShareUtils.Recipient
        if (item.recipient !is UserMembership) {
            return false
        }

        val membership = item.recipient as UserMembership
        val userId = membership.getRecipientUserId()
        // Matches when the membership's recipient user id equals the account number.
        return accountInfo.getAccountNumber() == userId
    }

    /**
     * A business row counts as fully accessible with FULL_ACCESS or BUSINESS_FULL_ACCESS
     * privilege, or whenever publishing to the business library is allowed.
     */
    open fun hasFullAccess(item: BusinessPublishItem): Boolean {
        return (item.sharedPrivilegeLevel === SharePrivilege.FULL_ACCESS
                || item.sharedPrivilegeLevel === SharePrivilege.BUSINESS_FULL_ACCESS
                || item.canPublishToBusiness)
    }

    /**
     * Person row wrapping a ShareUtils.Recipient with view type 0, set apart from the business
     * row's type 1.
     */
    open class RecipientItem2(item: ShareUtils.Recipient) : NewSharingPresenter.SharingMember {

        @JvmField
        var shareItem: ShareUtils.Recipient

        init {
            this.shareItem = item
        }

        override fun getItem(): Any {

            return shareItem
        }

        /**
         * Equals the Recipient it wraps, so a comparison with a bare Recipient matches; against
         * anything else, including another RecipientItem2, identity from Any is used.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is ShareUtils.Recipient) other.equals(shareItem) else super.equals(other)
        }

        override fun getViewType() = 0
    }

    companion object {

        /**
         * Coarser reverse of the mapping in setAccessLevel: null gives UNSHARE, and any privilege
         * other than the modify and full-access ones, such as BUSINESS_FULL_ACCESS, gives
         * READ_NOTE.
         */
        @JvmStatic
        fun toSharePrivilege(privilege: SharePrivilege?): NewSharingPresenter.AccessLevel {
            if (privilege == null) {
                return NewSharingPresenter.AccessLevel.UNSHARE
            }
            return when (privilege) {
                SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY -> NewSharingPresenter.AccessLevel.MODIFY_NOTE
                SharePrivilege.FULL_ACCESS -> NewSharingPresenter.AccessLevel.FULL_ACCESS
                else -> NewSharingPresenter.AccessLevel.READ_NOTE
            }
        }

        /**
         * Applies a server reply to local state: any reply error throws so the calling stream
         * fails; otherwise the recipient's privilege is set in place, a null target removes the
         * row from recipientItems, and true is returned.
         */
        @JvmStatic
        @Throws(Exception::class)
        internal fun updatePrivilege(presenter: NotebookSharingPresenter, reply: MembershipResult, item: NewSharingPresenter.SharingMember, targetPriv: SharePrivilege?): Boolean {
            val resultErrors = reply.getErrors()
            if (!CollectionUtils.isNullOrEmpty(resultErrors)) {
                presenter.logger.error("processPrivilegeChangeResult(): Failed to update notebook share permission:", null)
                throw Exception("processPrivilegeChangeResult(): Failed to update notebook share permission:" + reply.getErrors())
            } else {
                val shareItem = item.getItem() as ShareUtils.Recipient
                if (shareItem.isUser) {
                    (shareItem.recipient as UserMembership).setBestPrivilege(targetPriv)
                } else {
                    (shareItem.recipient as Invitation).setPrivilege(targetPriv)
                }

                if (targetPriv == null) {
                    presenter.recipientItems!!.remove(item)
                }
                presenter.logger.error("processPrivilegeChangeResult(): done()", null)
                return true
            }
        }

        /**
         * Builds the business-library row: privilege and description come from the notebook's
         * business record only when the notebook is published and that record exists, otherwise
         * both are null; canPublishToBusiness is false while businessPrefs is null.
         */
        @JvmStatic
        @Throws(Exception::class)
        internal fun addBusinessItem(presenter: NotebookSharingPresenter, items: MutableList<NewSharingPresenter.SharingMember>) {
            val notebook = presenter.notebookManager.getNotebook()
            val published = notebook.isPublished
            val businessNotebook = notebook.businessNotebook
            // The business name is empty when there is no account.
            val businessName = if (presenter.account != null) presenter.account?.info?.getBusinessName() else ""
            val canPublishToBusiness = presenter.businessPrefs != null && !presenter.businessPrefs!!.isNoPublishToBusinessLibrary
            val item: BusinessPublishItem
            if (published && businessNotebook != null) {
                item = BusinessPublishItem(businessName!!, published, businessNotebook.getPrivilege(),
                    businessNotebook.getNotebookDescription(), canPublishToBusiness)
            } else {
                item = BusinessPublishItem(businessName!!, published, null, null, canPublishToBusiness)
            }

            items.add(item)
        }
    }
}
