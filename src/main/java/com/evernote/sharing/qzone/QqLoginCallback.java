/*
 * Handles a finished QQ login for Qzone sharing. On completion it records a tracking event and
 * copies the access token and open id from the JSON reply into the presenter and into preferences.
 * It then shares with the presenter's stored permission if the presenter is ready, or continues
 * authorization if not. Errors, cancels and other events are ignored.
 */
package com.evernote.sharing.qzone;

import com.evernote.AppPreferences2;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;

import events.Event;
import sdkcallback.Event2;
import sdkcallback.EventCallback;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginCallback implements EventCallback {

    private final QzonePresenter presenter;

    QqLoginCallback(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(Event2 error) {
    }

    @Override
    public void onComplete(Object obj) {
        QzonePresenter.LOG.debug("qqLogin: complete", null);
        if (AppComponents.features().isDebugMode()) {
            QzonePresenter.LOG.debug("qqLogin: complete", null);
        }
        Tracker.trackEvent("share", "authorized_qq_success", "share_qzone", 1L);
        QzonePresenter qzonePresenter = presenter;
        // The result must be a JSONObject. A missing access_token or openid key throws
        // JSONException, which skips the remaining reads and writes and is only printed.
        JSONObject json = (JSONObject) obj;
        try {
            qzonePresenter.accessToken = json.getString("access_token");
            json.optLong("expires_in");
            qzonePresenter.openId = json.getString("openid");
            AppPreferences2.writeString("QZONE_OPENID_KEY", qzonePresenter.openId);
            AppPreferences2.writeString("QZONE_OPENKEY_KEY", qzonePresenter.accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The readiness check runs even after a parse failure, so it decides using whatever the
        // presenter already held.
        if (!QzonePresenter.isReadyToShare(presenter)) {
            QzonePresenter.continueAuthorization(presenter);
            return;
        } else {
            QzonePresenter sharingPresenter = presenter;
            sharingPresenter.shareToQzone(sharingPresenter.sharePermission);
            return;
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEvent(Event event) {
    }
}
