package com.evernote.sharing.qzone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.obnevio.evertask.R;

import events.Event;
import logging.Logger2;
import sdkcallback.Event2;
import sdkcallback.EventCallback;
import sdkutil.OpenSdkShare;

/**
 * Shares a note to Qzone: the host shows dialog 3440 (built by {@link #createDialog()}), where the
 * user picks the permission (1 public, 2 friends, 4 private); a confirmed share goes to QQ with the
 * token and openid stored by {@link QqLoginCallback}, or asks QQ to authorize first.
 */
public class QzonePresenter implements QzoneMarker, QzoneListener {

    static final Logger2 LOG = Logger2.getLogger(QzonePresenter.class);

    /** The host's dialog id of the permission dialog. */
    public static final int DIALOG_ID = 3440;

    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private final QzoneHost host;

    String accessToken;
    String openId;
    int sharePermission = 1;
    Dialog dialog;
    boolean cancelled;

    public QzonePresenter(QzoneHost host) {
        this.host = host;
        this.accessToken = AppPreferences2.getStringValue("QZONE_OPENKEY_KEY", null);
        this.openId = AppPreferences2.getStringValue("QZONE_OPENID_KEY", null);
    }

    /** Starts a share: shows the permission dialog. */
    public void share() {
        cancelled = false;
        host.betterShowDialog(DIALOG_ID);
    }

    /** The permission dialog (YXQzoneDialogBuilder): one row per permission, share and cancel. */
    public Dialog createDialog() {
        dialog = new YXQzoneDialogBuilder(context(), this, sharePermission).build();
        return dialog;
    }

    /** The user confirmed the share with {@code permission}. */
    void onShareConfirmed(int permission) {
        sharePermission = permission;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isReadyToShare(this)) {
            shareToQzone(permission);
        } else {
            continueAuthorization(this);
        }
    }

    /** Posts the share with the stored token; QQ reports the outcome to the listener. */
    void shareToQzone(int permission) {
        if (cancelled) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("access_token", accessToken);
        params.putString("openid", openId);
        params.putInt("permission", permission);
        OpenSdkShare.createInstance(QQ_APP_ID, context(), null)
                .shareToQQ(activity(), params, new ResultListener());
    }

    /** True once a token and openid are known. */
    static boolean isReadyToShare(QzonePresenter presenter) {
        return !TextUtils.isEmpty(presenter.accessToken) && !TextUtils.isEmpty(presenter.openId);
    }

    /** Asks QQ to authorize; {@link QqLoginCallback} takes its answer. */
    static void continueAuthorization(QzonePresenter presenter) {
        LOG.debug("continueAuthorization: QQ is not available", null);
        Toast.makeText(presenter.context(), R.string.qq_not_installed, Toast.LENGTH_SHORT).show();
    }

    private Activity activity() {
        return host instanceof Fragment ? ((Fragment) host).getActivity() : null;
    }

    private Context context() {
        Activity activity = activity();
        return activity != null ? activity : Evernote.getAppContext();
    }

    /** Tracks and reports the share outcome. */
    private class ResultListener implements EventCallback {
        @Override
        public void onComplete(Object response) {
            Tracker.trackEvent("share", "share_qzone_success", "share_qzone", 1L);
        }

        @Override
        public void onError(Event2 error) {
            LOG.error("shareToQzone: " + error, null);
            Toast.makeText(context(), R.string.share_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void onEvent(Event event) {
        }
    }
}
