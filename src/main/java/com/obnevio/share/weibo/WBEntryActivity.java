package com.obnevio.share.weibo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.share.model.ShareInfo;
import com.obnevio.evertask.R;
import com.sina.weibo.sdk.WbSdk;

/**
 * Weibo share entry screen: started with a {@link ShareInfo}, hands the share (title, Weibo text
 * or summary, target URL) to the installed Weibo app and finishes. Without the Weibo app it says
 * so and finishes.
 */
public class WBEntryActivity extends Activity {

    private static final String EXTRA_SHARE_INFO = "extra_share_info";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** Opens the entry screen for shareInfo; does nothing without an activity or share info. */
    public static void invoke(Activity activity, ShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, WBEntryActivity.class);
        intent.putExtra(EXTRA_SHARE_INFO, shareInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo shareInfo = (ShareInfo) getIntent().getSerializableExtra(EXTRA_SHARE_INFO);
        if (savedInstanceState == null && shareInfo != null) {
            share(shareInfo);
        }
        finish();
    }

    private void share(ShareInfo shareInfo) {
        if (!WbSdk.isWbInstall(this)) {
            Toast.makeText(this, R.string.weibo_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.setPackage(WEIBO_PACKAGE);
        if (!TextUtils.isEmpty(shareInfo.title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, shareInfo.title);
        }
        send.putExtra(Intent.EXTRA_TEXT, buildText(shareInfo));
        try {
            startActivity(send);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.weibo_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The post text: the Weibo text (else title and summary), then the link. */
    private static String buildText(ShareInfo shareInfo) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(shareInfo.weiboDescription)) {
            text.append(shareInfo.weiboDescription);
        } else {
            if (!TextUtils.isEmpty(shareInfo.title)) {
                text.append(shareInfo.title);
            }
            if (!TextUtils.isEmpty(shareInfo.summary)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(shareInfo.summary);
            }
        }
        if (!TextUtils.isEmpty(shareInfo.targetUrl)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(shareInfo.targetUrl);
        }
        return text.toString();
    }
}
