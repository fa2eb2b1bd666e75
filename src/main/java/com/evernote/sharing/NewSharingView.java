package com.evernote.sharing;

import androidx.annotation.StringRes;

import com.evernote.ExtraData;

import mvp.BaseView;

import java.util.List;

/**
 * View driven by the sharing presenter. The Res methods take string resource ids, and the Text
 * methods take strings that are already resolved.
 */
public interface NewSharingView extends BaseView {

    void clearRecipients();

    void finishActivity();

    void finishSharing();

    void setParticipants(List<NewSharingPresenter.SharingMember> participants);

    void setPublicLinkChecked(boolean checked);

    void setSharingEnabled(boolean enabled);

    void showErrorRes(@StringRes int stringRes);

    void showErrorText(String errorText);

    void refreshUi();

    void showInvitationDialog(String recipient, String recipientIdSearchText, boolean celebrateNewAccount, String senderName);

    void showNotebook(ExtraData notebookExtra);

    void showProgress();

    void showProgressIndicator(boolean show);

    void showInfoRes(@StringRes int stringRes);

    void showWarningRes(@StringRes int stringRes);

    void showInfoText(String infoText);
}
