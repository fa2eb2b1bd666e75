/*
 * Shares to QQ through the OpenSdkShare SDK and reacts to its callbacks. initialize creates the
 * SDK instance for the current activity, and isInstalled reports true only when that instance
 * exists and the QQ package is found. bindShareInfo fills a Bundle either for an image share, from
 * a bitmap saved to a file, or for a link share with title, summary, URL and a thumbnail. doShare
 * hands that Bundle to the SDK with this object as listener. Results come back through
 * onActivityResult, which passes them to the SDK so it can call onComplete, onError or onCancel.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnevio.rxbus.RxBus;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.util.FileUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.share.bean.ShareBusBean;

import java.io.File;

import events.Event;
import sdkcallback.Event2;
import sdkcallback.EventCallback;
import sdklog.OpenSdkLog;
import sdkutil.OpenSdkShare;

public class QqShareTarget extends ShareTarget implements EventCallback {

    private OpenSdkShare tencent;
    private Bundle params;
    private boolean cflagEnabled;

    public QqShareTarget(boolean cflagEnabled) {
        this.cflagEnabled = cflagEnabled;
    }

    @Override
    protected void onPreShare() {

    }

    @Override
    public void initialize() {
        // isInstalled returns false and doShare does nothing while this instance is null.
        tencent = OpenSdkShare.createInstance("YOUR_QQ_APP_ID", activity, "com.example.provider");
    }

    @Override
    public boolean isInstalled() {
        if (tencent != null) {
            Context context = activity;
            boolean installed;
            try {
                // Only presence matters here: getPackageInfo throws NameNotFoundException when the
                // package is absent, and any other exception also counts as not installed.
                context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                OpenSdkLog.info("openSDK_LOG.SystemUtils", "isQQInstalled true");
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                OpenSdkLog.error("openSDK_LOG.SystemUtils", "PackageManager.NameNotFoundException", e);
                installed = false;
            } catch (Exception e) {
                OpenSdkLog.error("openSDK_LOG.SystemUtils", "Exception", e);
                installed = false;
            }
            OpenSdkLog.info("openSDK_LOG.Tencent", "isQQInstalled() installed=" + installed);
            return installed;
        }
        return false;
    }

    @Override
    protected void bindShareInfo(ShareInfo shareInfo) {
        params = new Bundle();
        if(shareInfo.isMsgTypeImg()){
            File file = FileUtils2.saveBitmap(true, Evernote.getAppContext(), "share_card", shareInfo.getBmp());
            // If the bitmap cannot be saved, the bundle gets neither req_type nor an image path.
            if (file != null) {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", file.getAbsolutePath());
            }
        }else{
            params.putInt("req_type", 1);
            params.putString("title", shareInfo.title);
            params.putString("summary", shareInfo.summary);
            params.putString("targetUrl", shareInfo.targetUrl);//这条分享消息被好友点击后的跳转URL
            // Thumbnail choice: a remote icon URL when one is set, else the bundled default
            // thumbnail when thumbData is null, else the given thumbData. The last two are written
            // to a local file, and the image path is left out if that write fails.
            if (!TextUtils.isEmpty(shareInfo.wxMiniAppIcon)) {
                params.putString("imageUrl", shareInfo.wxMiniAppIcon);
            } else if (shareInfo.thumbData == null) {
                File file = writeThumbnailFile(createThumbnailBytes());
                if (file != null) {
                    params.putString("imageLocalUrl", file.getAbsolutePath());
                }
            } else {
                File file = writeThumbnailFile(shareInfo.thumbData);
                if (file != null) {
                    params.putString("imageLocalUrl", file.getAbsolutePath());
                }
            }
        }

        /**
         * cflag：分享类型（0:QQ好友，1:QQ空间）
         */
        if (cflagEnabled) {
            // The cflag key is added only when the constructor flag is set; otherwise it is absent
            // from the bundle.
            params.putInt("cflag", 1);
        }

    }

    @Override
    protected void doShare() {
        if (tencent != null) {
            tencent.shareToQQ(activity, params, this);
        }
    }

    @Override
    public void onActivityResult(Intent data) {
        OpenSdkLog.info("openSDK_LOG.Tencent", "handleResultData() data = null ? " + (data == null) + ", listener = null ? " + (false));
        OpenSdkShare.handleResultData(data, this);
    }

    @Override
    public void onError(Event2 uiError) {
        int share_failed = R.string.share_failed;
        ToastUtils.showShortMessage(share_failed);
    }

    @Override
    public void onComplete(Object o) {
        int share_success = R.string.share_success;
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = true;
        // Success is also posted on RxBus as a ShareBusBean for any subscriber listening for it.
        RxBus.getInstance().post(shareBusBean);
        ToastUtils.showShortMessage(share_success);//分享成功
        if (activity instanceof ProfileSharingActivity) {
            ((ProfileSharingActivity)activity).trackMemberShareSource(ShareChannel.QQ);
        }
    }

    /** An SDK error event: handled as the error it carries. */
    @Override
    public void onEvent(Event event) {
        // Converts the SDK event into an Event2 with the same code, message and detail, so it
        // produces the same failure toast.
        onError(new Event2(event.getCode(), event.getMessage(), event.getDetail()));
    }

    @Override
    public void onCancel() {
        int share_cancel = R.string.share_cancel;
        ToastUtils.showShortMessage(share_cancel);//取消分享
    }

    public void logResultCode(int resultCode) {
        log.info(resultCode, null);
    }
}
