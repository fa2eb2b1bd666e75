package com.evernote.sharing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.state.State;
import com.evernote.client.MessageSyncService;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.CollectionUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.flowable.FlowableCreate;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableFromIterable;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.operators.flowable.FlowableToListSingle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import logging.Logger2;
import messages.Message2;
import messages.Attachment2;
import io.reactivex.plugins.RxJavaPlugins;
import mvp.ImageLoaderInit;
import mvp.BaseView;
import app.auth.NotePrivilege;
import app.auth.SharePrivilege;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a message with the selected privilege level to the recipients shown in the view
 * and reports the result back to the view.
 */
public class MessageSendPresenter extends ImageLoaderInit<BaseView> {
    public static final int FLAG_NONE = 0;

    /**
     * This is the index of the chosen permission row. It survives recreation through the generated
     * state saver and is pushed back into the view on every attach.
     */
    @State
    int mPrivilegeLevel;

    /**
     * Kept so retrySend can resend the same text after a failure, even after state restore.
     */
    @State
    String mLastAttemptedMessageText;

    private final DisplayUtils shareContext;
    private final String linkedNotebookGuid;
    private final MessageSyncService.PrivilegeException syncCallback;
    private final MessageSendInteractor presenterDataSource;

    public MessageSendPresenter(final Logger2 logger,
                                final MessageSendInteractor dataSource,
                                MessageSyncService.PrivilegeException syncCallback,
                                DisplayUtils shareContext,
                                @Nullable final String linkedNotebookGuid) {
        presenterDataSource = dataSource;
        this.syncCallback = syncCallback;
        this.linkedNotebookGuid = linkedNotebookGuid;

        this.shareContext = shareContext;
    }

    @Override
    public void attachView(@NonNull final BaseView view) {
        // Any view that is not a SharingCallbacks makes this cast throw.
        SharingCallbacks sharingView = (SharingCallbacks) view;
        super.attachView(sharingView);
        sharingView.setSelectedPermissionIndex(mPrivilegeLevel);
    }

    /** The longest message text that fits the message body (MessageSendInteractor.getMaxBodyLength). */
    public int getMaxMessageLength() {
        return presenterDataSource.getMaxBodyLength();
    }

    /** Sends the invitation text (the message that goes with the share) to the view's recipients. */
    public void sendInvitation(final String message) {
        sendMessage(message);
    }

    /**
     * The user confirmed a send the validation had stopped (for example sharing with external
     * people): the last attempted text is sent again past that check.
     */
    public void confirmSend(final MessageSendInteractor.SharingState sharingState) {
        retrySend(sharingState);
    }

    /**
     * Sends the last attempted message text again after the given failure.
     *
     * @param sharingState the failure of the previous attempt
     */
    public void retrySend(final MessageSendInteractor.SharingState sharingState) {
        // Passing the failure state makes this a non-fresh send, so share validation is skipped.
        Single<Message2> send = buildSendObservable(mLastAttemptedMessageText, sharingState);
        send.subscribe(successConsumer, errorConsumer);
    }

    /**
     * Remembers the message text and sends it to the recipients shown in the view.
     *
     * @param message the text to send
     */
    public void sendMessage(final String message) {
        mLastAttemptedMessageText = message;
        Single<Message2> send = buildSendObservable(message, null);
        send.subscribe(successConsumer, errorConsumer);
    }

    private Single<Message2> buildSendObservable(@Nullable final String message,
                                                 @Nullable final MessageSendInteractor.SharingState sharingState) {
        SharingCallbacks sharingView = (SharingCallbacks) getView();
        // With no view attached, the send still runs with an empty recipient list.
        final List recipients = null != sharingView ? sharingView.getRecipients() : Collections.emptyList();

        final MessageSendInteractor dataSource = presenterDataSource;
        final MessageSyncService.PrivilegeException callback = syncCallback;
        final String notebookGuid = linkedNotebookGuid;

        final NotePrivilege notePrivilege;
        final SharePrivilege notebookPrivilege;
        final boolean freshSend;
        // Maps the selected row to a pair of privileges: 1 gives modify and 2 gives full access. 0
        // or any other value gives read, with read-plus-activity for notebooks.
        switch (mPrivilegeLevel) {
            default:
                notePrivilege = NotePrivilege.READ_NOTE;
                notebookPrivilege = SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
                break;
            case 1:
                notePrivilege = NotePrivilege.MODIFY_NOTE;
                notebookPrivilege = SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                break;
            case 2:
                notePrivilege = NotePrivilege.FULL_ACCESS;
                notebookPrivilege = SharePrivilege.FULL_ACCESS;
                break;
        }

        Single<Message2> sendSingleMessage;
        // A null state means a first attempt, and any state means a retry.
        if (null == sharingState) {
            freshSend = true;
        } else {
            freshSend = false;
        }

        // Filter and convert the recipients on the io scheduler, then collect them into one list.
        ArrayList recipientsCopy = new ArrayList<>(recipients);
        // The snapshot, not the view's live list, is streamed here and also handed to participant
        // validation, so later view edits cannot change this send.
        Flowable contacts = RxJavaPlugins.onAssembly(new FlowableFromIterable<>(recipientsCopy));
        contacts = RxJavaPlugins.onAssembly(new FlowableFilter<>(contacts, new HasContactIdFilter(dataSource)));
        contacts = RxJavaPlugins.onAssembly(new FlowableMap<>(contacts, new RecipientToContactFunction(dataSource)));
        Scheduler scheduler = Schedulers.io();
        Objects.requireNonNull(scheduler, "scheduler is null");
        // The third argument is true unless the source is a FlowableCreate. Here the source is a
        // FlowableMap, so it is always true.
        contacts = RxJavaPlugins.onAssembly(
                new FlowableSubscribeOn<>(contacts, scheduler, !(contacts instanceof FlowableCreate)));

        // Filtered and converted contacts are gathered into one list before validation, and the
        // validator also receives the unfiltered snapshot.
        // The validation passes or throws (ending the send with that error); it never filters
        // the list out.
        sendSingleMessage = RxJavaPlugins.onAssembly(new FlowableToListSingle<>(contacts))
                .filter(new ParticipantValidationPredicate(dataSource, recipientsCopy, callback, freshSend))
                .toSingle();

        // Share validation runs only on a first attempt, and a retry goes straight to sending.
        if (freshSend) {
            sendSingleMessage = sendSingleMessage.filter(new ShareValidationPredicate(dataSource, callback, notebookGuid)).toSingle();
        }

        sendSingleMessage = sendSingleMessage.map(new ThreadMessageFunction(dataSource, sharingState, message, callback, notePrivilege, notebookPrivilege));

        // All upstream work runs on io, while both consumers run on the main thread because they
        // touch the view.
        sendSingleMessage = sendSingleMessage.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        return sendSingleMessage;
    }

    private Consumer<Message2> successConsumer = new Consumer<Message2>() {
        @Override
        public void accept(Message2 share) throws Exception {
            deliverResult(MessageSendPresenter.this, share);
        }
    };

    /**
     * Does nothing when the view is gone or has no pending changes. A null result or one without
     * attachments finishes with null. Otherwise it opens the first attachment or the message
     * thread, depending on the share context.
     */
    static void deliverResult(MessageSendPresenter presenter, Message2 result) {
        SharingCallbacks view = (SharingCallbacks) presenter.getView();
        if (view != null && view.hasPendingChanges()) {
            if (result == null || CollectionUtils.isNullOrEmpty(result.getAttachments())) {
                view.onSuccess(-1, null);
            } else {
                if (presenter.shareContext.shouldOpenAttachment()) {
                    view.setSharedEntity((Attachment2) result.getAttachments().get(0));
                } else {
                    view.onSuccess(result.getId(), result);
                }
            }
        }
    }

    /**
     * Only the two known failure types reach the view, and any other Throwable leads to no view
     * call.
     */
    private Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            SharingCallbacks view = (SharingCallbacks) getView();
            if (view != null && view.hasPendingChanges()) {
                if (throwable instanceof MessageSendInteractor.SharingState) {
                    view.showValidationError((MessageSendInteractor.SharingState) throwable);
                } else if (throwable instanceof MessageSendInteractor.SendFailureException) {
                    view.showSendFailure((MessageSendInteractor.SendFailureException) throwable);
                }
            }
        }
    };
}
