/*
 * Background thread that looks up invite info for the current account's user id and an invite
 * code. It stores the result on the claim-contact activity and passes it to the callback. On
 * failure it logs, shows a toast, records an error result on the activity, and may end the flow.
 * Thrift failures are handled through the activity's handler, so the network check and the finish
 * run on that handler's thread.
 */
package com.evernote.ui.landing;

import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.ToastUtils;
import com.evernote.thrift.ThriftException;
import errors.AlreadyLinkedException;
import com.obnevio.evertask.R;

class FetchInviteInfoThread extends Thread {
    final ClaimContactActivity activity;
    final ClaimContactActivity.ResultCallback callback;
    final String inviteCode;

    FetchInviteInfoThread(ClaimContactActivity activity2, String str, ClaimContactActivity.ResultCallback resultCallback) {
        this.activity = activity2;
        this.inviteCode = str;
        this.callback = resultCallback;
    }

    public void run() {
        try {
            String userId = String.valueOf(this.activity.getAccount().getSession().getUserId());
            ClaimContactActivity claimContactActivity = this.activity;
            // The value is stored on the activity before the callback runs, so the callback finds
            // the same value there.
            claimContactActivity.inviteInfo = RegistrationUtil.getInviteInfo(userId, this.inviteCode);
            this.callback.onResult(this.activity.inviteInfo);
        } catch (ThriftException thriftException) {
            ClaimContactActivity.log.error("fetchMessageInviteInfoAsync", thriftException);
            this.activity.handler.post(new Runnable() {

                public void run() {
                    // With no network the screen simply finishes. Any other Thrift failure records
                    // a different error result and ends the flow through finishFlow.
                    if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        ToastUtils.showMessageWithGravity(R.string.error_network_claim_contact, 0, 0);
                        FetchInviteInfoThread.this.activity.setErrorResult(0, 2);
                        FetchInviteInfoThread.this.activity.finish();
                        return;
                    }
                    ToastUtils.showMessageWithGravity(R.string.something_went_wrong, 0, 0);
                    FetchInviteInfoThread.this.activity.setErrorResult(0, 4);
                    FetchInviteInfoThread.this.activity.finishFlow();
                }
            });
        } catch (AlreadyLinkedException e2) {
            ClaimContactActivity.log.error("fetchMessageInviteInfoAsync", e2);
            this.activity.setErrorResult(0, 3);
            ToastUtils.showMessageWithGravity(R.string.already_linked, 0, 0);
            // The flow ends here only while SyncPreferences.ENABLED is off; otherwise the activity
            // stays open after the toast.
            if (!com.evernote.SyncPreferences.ENABLED.isEnabled()) {
                this.activity.finishFlow();
            }
        } catch (Exception e3) {
            ClaimContactActivity.log.error("fetchMessageInviteInfoAsync", e3);
            ToastUtils.showMessageWithGravity(R.string.something_went_wrong, 0, 0);
            this.activity.setErrorResult(0, 4);
            if (!com.evernote.SyncPreferences.ENABLED.isEnabled()) {
                this.activity.finishFlow();
            }
        }
    }
}
