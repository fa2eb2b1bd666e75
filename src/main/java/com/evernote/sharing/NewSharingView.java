package com.evernote.sharing;

import android.content.Intent;

import androidx.annotation.StringRes;

import com.evernote.ExtraData;
import com.evernote.util.ToastUtils;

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

    default void setParticipants(List<NewSharingPresenter.SharingMember> participants) {
    }

    default void setPublicLinkChecked(boolean checked) {
    }

    default void setSharingEnabled(boolean enabled) {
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
    }

    default void setLinkSectionVisible(boolean visible) {
    }

    default void setPublicLinkAvailable(boolean available) {
    }

    default void openPrivateLink(String link) {
    }

    default void onPrivateLinkError() {
    }

    // ---- profile sharing screens

    default void onMembersLoaded(List<NewSharingPresenter.SharingMember> members) {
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
