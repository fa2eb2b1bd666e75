/*
 * Copies the share's target URL to the clipboard through DisplayUtils; it always reports
 * installed, so ShareTarget.share() always goes on to bind the URL and copy it.
 */
package app.share;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DisplayUtils;

public class CopyLinkShareTarget extends ShareTarget {
    String url;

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
        url = shareInfo.targetUrl;
    }

    @Override
    protected void doShare() {
        DisplayUtils.copyToClipboard(activity, url);
    }
}
