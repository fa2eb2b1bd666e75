/*
 * Shares by email: doShare opens a chooser of apps that handle ACTION_SEND, with the title as
 * subject and the summary and link as body, and onActivityResult records two tracking events.
 */
package app.share;

import android.content.Intent;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;

public class EmailShareTarget extends ShareTarget {
    String title;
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
        title = shareInfo.title;
        // Summary and URL are joined by a single space; a null field becomes the text "null"
        // through string concatenation.
        text = shareInfo.summary + " " + shareInfo.targetUrl;
    }

    @Override
    public void onActivityResult(Intent data) {
        Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Email_Share_Success", null);
        Tracker.trackEvent("SPACE", "Member_from_email", "", null);
    }

    @Override
    protected void doShare() {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(intent, "请选择邮件发送内容"), 1001);
    }
}
