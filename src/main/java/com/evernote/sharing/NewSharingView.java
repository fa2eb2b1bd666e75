package com.evernote.sharing;

import android.content.Intent;

import androidx.annotation.StringRes;

import com.evernote.ExtraData;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import mvp.BaseView;

import java.util.List;

/**
 * View driven by the sharing presenter. The Res methods take string resource ids, and the Text
 * methods take strings that are already resolved.
 * <p>
 * The sharing screens (the sharing fragment, the profile sharing fragments and the link settings
 * dialog) each act on a part of these callbacks only: every callback has a default that does
 * nothing, so a screen overrides just the ones it reacts to.
 */
public interface NewSharingView extends BaseView {

    default void clearRecipients() {
    }

    default void finishActivity() {
    }

    default void finishSharing() {
    }

    /** The share e-mail came back from the mail composer: sent (failed false) or failed. */
    default void showEmailResult(boolean failed) {
    }

    /** Opens the mail composer for the shared item (title, guid; the public link when published). */
    default void openEmailComposer(String title, String guid, boolean isPublished, String publicLink) {
    }

    default void setParticipants(List<NewSharingPresenter.SharingMember> participants) {
    }

    default void setPublicLinkChecked(boolean checked) {
    }

    default void setSharingEnabled(boolean enabled) {
        setCanShare(enabled);
    }

    default void showErrorRes(@StringRes int stringRes) {
    }

    default void showErrorText(String errorText) {
    }

    default void refreshUi() {
    }

    default void showInvitationDialog(String recipient, String recipientIdSearchText, boolean celebrateNewAccount, String senderName) {
    }

    default void showNotebook(ExtraData notebookExtra) {
    }

    default void showProgress() {
        showShareUpdateProgressDialog();
    }

    default void showProgressIndicator(boolean show) {
    }

    default void showInfoRes(@StringRes int stringRes) {
    }

    default void showWarningRes(@StringRes int stringRes) {
    }

    default void showInfoText(String infoText) {
    }

    // ---- note sharing presenter: people list, progress, links

    /** Enables or disables adding recipients (off when the notebook's restrictions forbid sharing). */
    default void setAddRecipientEnabled(boolean enabled) {
    }

    /** Shows the members who have access (recipients, the parent notebook notice, anonymous rows). */
    default void showPeople(List<NewSharingPresenter.SharingMember> members) {
        onMembersLoaded(members);
    }

    default void hideProgress() {
        hideShareUpdateProgressDialog();
    }

    default void dismissProgressDialog() {
        hideProgress();
    }

    default void showErrorToast(@StringRes int stringRes) {
        ToastUtils.showShortMessage(stringRes);
    }

    default void showToast(@StringRes int stringRes) {
        ToastUtils.showShortMessage(stringRes);
    }

    default void showMessage(String message) {
        onMessage(message);
    }

    default void showMessage(@StringRes int msgId) {
    }

    /** Tells other screens that the sharing of a note changed. */
    default void sendBroadcast(Intent intent) {
    }

    default void showUnshareAll() {
    }

    default void setLinkDescription(@StringRes int stringRes) {
        showPrivateLink(stringRes);
    }

    default void setLinkSectionVisible(boolean visible) {
    }

    default void setPublicLinkAvailable(boolean available) {
        showPublicLink(available);
    }

    default void openPrivateLink(String link) {
        copyInternalLink(link);
    }

    default void onPrivateLinkError() {
    }

    // ---- the sharing screen (NewSharingFragment): what the calls above end in

    /** The members who have access, as the list shows them. */
    default void showPeopleWithAccess(List<NewSharingPresenter.SharingMember> recipients) {
    }

    default void showShareUpdateProgressDialog() {
    }

    default void hideShareUpdateProgressDialog() {
    }

    /** The public link row: its switch on (publicLinkEnabled) or off. */
    default void showPublicLink(boolean publicLinkEnabled) {
    }

    /** The private link row with its permission text. */
    default void showPrivateLink(@StringRes int resId) {
    }

    /** The note's internal link was made: copy it and say so. */
    default void copyInternalLink(String link) {
    }

    default void showSnackbar(@StringRes int id) {
        SnackbarUtils.showSnackbar2(id);
    }

    default void showSnackbarMessage(String message) {
    }

    default void showOperationFailed() {
        ToastUtils.showShortMessage(R.string.operation_failed);
    }

    default void setContactImportBlocked(boolean contactImportBlocked) {
    }

    /** Whether the user may share (the send action and the recipient field). */
    default void setCanShare(boolean canShare) {
    }

    default boolean isViewAttached() {
        return true;
    }

    default String getActionBarTitle() {
        return null;
    }

    // ---- profile sharing screens

    default void onMembersLoaded(List<NewSharingPresenter.SharingMember> members) {
        showPeopleWithAccess(members);
    }

    default void onMemberCountChanged(int count) {
    }

    default void onMemberAdded(String displayName, String email, boolean nativeUser, String contactId) {
    }

    default void onError(String msg) {
    }

    default void onErrorCode(int code) {
    }

    default void showErrorMessage(@StringRes int errorResId) {
    }

    default void onMessage(String message) {
        showSnackbarMessage(message);
    }

    default void onPermissionChanged(int to) {
    }

    default void onPrivilegeUpdated(String privilege) {
    }

    default void openSharedNote(ExtraData data) {
    }

    default void onAttachmentChanged(ExtraData attachmentInfo) {
    }

    default void onNoteInfoUpdated(String attachmentGuid, String attachmentTitle, boolean hasOfflineTag, String visibleRange) {
    }

    default void onSharingFailed() {
    }

    default void onSharingStopped() {
    }

    default void onSharingCancelled() {
    }

    default void onLoadingChanged(boolean loading) {
    }

    default void onPublicLinkChanged(boolean hasPublicLink) {
    }

    default void onSharingEnabledChanged(boolean enabled) {
    }

    default void onUpdateEnabled(boolean enabled) {
    }

    default void onLinkStateChanged(boolean isLinked) {
    }

    default void onShareVisibilityChanged(boolean isVisibleShare) {
    }

    default void onPrivateLinkClicked() {
    }

    default void onStatusChanged(int newStatus) {
    }

    default void onRefreshRequested() {
    }

    default void onDataChanged() {
    }
}
