/*
 * Shares through the SMS app: bindShareInfo builds the message body, and doShare opens an smsto:
 * compose screen with that body prefilled under the sms_body extra.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;

public class SmsShareTarget extends ShareTarget {

    String text;

    @Override
    protected void onPreShare() {

    }

    @Override
    protected void initialize() {

    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    protected void bindShareInfo(ShareInfo shareInfo) {
        int maxTransactionSize = Evernote.mMaxTransactionSizeBytes;
        // Summary and URL are concatenated with no separator between them.
        text = shareInfo.summary + shareInfo.targetUrl;
    }


    @Override
    protected void doShare() {
        String body = text;
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", body);
        activity.startActivityForResult(intent, 1002);
        // These tracking events fire as soon as the compose screen is launched, not when a message
        // is actually sent.
        Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Phone_Share_Success", null);
        Tracker.trackEvent("SPACE", "Member_from_Phone", "", null);
    }
}
