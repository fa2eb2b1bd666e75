/*
 * Receives the requests and replies that the WeChat SDK routes back to the app, turns them into
 * app actions and closes. onCreate and onNewIntent both pass the intent to the shared IWXAPI,
 * which calls onReq or onResp. onResp picks the branch by the transaction tag: each of the two
 * share tags gets its own toasts. Any other reply is treated as a login, and its code is
 * broadcast, or an empty string when the login did not succeed. Every reply also posts a
 * ShareBusBean on RxBus before the activity finishes.
 */
package com.obnevio.evertask.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obnevio.evertask.R;
import com.obnevio.share.bean.ShareBusBean;

import app.broadcast.ContextDeviceKt;
import com.obnevio.rxbus.RxBus;
import app.deeplink.DeepLinkHandler;
import logging.Logger2;

/**
 * WXEntryActivity 功能介绍 接收微信回调信息
 */
@Keep

public class WXEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

  private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
  private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享

  protected static final Logger2 LOGGER = Logger2.forClass(WXEntryActivity.class);
  private IWXAPI mWXAPI;

  /**
   * 启动本Activity
   */
  public static void invoke(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, WXEntryActivity.class);
    context.startActivity(intent);
  }

  /**
   * An empty WECHAT_CODE means denied, cancelled or failed login; a non-empty value is the code
   * from SendAuth.Resp.
   */
  private void sendBroadcastAfterWechatVerify(String msg) {
    Intent intent = new Intent("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
    intent.putExtra("WECHAT_CODE", msg);
    ContextDeviceKt.sendOrderedEvernoteBroadcast(this, intent);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mWXAPI = WechatApiHolder.getApi();
    mWXAPI.handleIntent(getIntent(), this);

    if (PaymentManager.forAccount(getAccount().info()).shouldFinish()) {
      this.finish();
      overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
  }

  @Override
  @Keep
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent() in step with the newest WeChat intent before it is dispatched
    // again.
    setIntent(intent);
    mWXAPI.handleIntent(intent, this);
  }

  /**
   * 从微信打开并返回该App时，请求微信传送来的数据信息
   */
  @Override
  @Keep
  public void onReq(BaseReq baseReq) {
    // Only a show-message request whose messageExt is a supported deep link opens a screen and
    // finishes. Any other request leaves the activity open, because onReq does not finish on its
    // own.
    if (baseReq != null && baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
      ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
      if (req.message != null && !TextUtils.isEmpty(req.message.messageExt)) {
        String messageExt = req.message.messageExt;
        if (DeepLinkHandler.isSupportedUrl(messageExt)) {
          startActivity(DeepLinkHandler.getIntentForDeepLink(getAccount(), this, messageExt));
          this.finish();
        }
      }
    }
  }

  /**
   * 从微信打开并返回该App后，或发送数据到微信时，收到微信传递回来的信息
   */
  @Override
  @Keep
  public void onResp(BaseResp baseResp) {
    // 分享小程序
    if (!NullSafeStrings.isEmptyText(baseResp.transaction) && baseResp.transaction.equals("yxbj_wechat_mini_program_share_transaction")) {
      // Mini-program share results: sent-failed, ban and any unlisted code all show the failure
      // toast.
      switch (baseResp.errCode) {
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_cancel, Toast.LENGTH_LONG).show();
          break;
        case BaseResp.ErrCode.ERR_OK:
          Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_success, Toast.LENGTH_LONG).show();
          break;
        case BaseResp.ErrCode.ERR_SENT_FAILED:
        case BaseResp.ErrCode.ERR_BAN:
        default:
          Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_failed, Toast.LENGTH_LONG).show();
          break;
      }
    } else if (!NullSafeStrings.isEmptyText(baseResp.transaction) && baseResp.transaction.equals("yxbj_wechat_share_transaction")) { // 分享单篇笔记
      // Note-share results: success also records two tracker events before its toast, and any code
      // other than cancel or success shows share_failed.
      switch (baseResp.errCode) {
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          ToastUtils.showShortMessage(R.string.share_cancel);
          break;
        case BaseResp.ErrCode.ERR_OK:
          Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Wechat_Share_Success", null);
          Tracker.trackEvent("SPACE", "Member_from_Wechat", "", null);
          ToastUtils.showShortMessage(R.string.share_success);
          break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        case BaseResp.ErrCode.ERR_UNSUPPORT:
        default:
          ToastUtils.showShortMessage(R.string.share_failed);
          break;
      }
    } else { // 如果是微信登录
      // A reply lands here when its transaction is empty or matches neither share tag, so share
      // replies without those tags arrive too. That is why ERR_OK splits on getType.
      switch (baseResp.errCode) { // 根据返回结果启动对应动作
        case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
        case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
          sendBroadcastAfterWechatVerify("");
          break;
        case BaseResp.ErrCode.ERR_OK: // 用户同意
          // With ERR_OK and any type other than the two listed, no broadcast is sent and only the
          // closing steps below run.
          switch (baseResp.getType()) {
            case RETURN_MSG_TYPE_LOGIN: // 登录
              sendBroadcastAfterWechatVerify(((SendAuth.Resp) baseResp).code);
              break;
            case RETURN_MSG_TYPE_SHARE: // 分享
              // finish does not return, so the bus post and closing steps below still run.
              this.finish();
              break;
          }
          break;
        default:
          sendBroadcastAfterWechatVerify("");
          break;
      }
    }
    // This event is posted for every reply; isShareSuccess is true only for a successful share.
    ShareBusBean shareBusBean = new ShareBusBean();
    // For example, ERR_OK with type RETURN_MSG_TYPE_LOGIN posts false, and ERR_USER_CANCEL with
    // type RETURN_MSG_TYPE_SHARE also posts false.
    shareBusBean.isShareSuccess = baseResp.errCode == BaseResp.ErrCode.ERR_OK
        && baseResp.getType() == RETURN_MSG_TYPE_SHARE;
    RxBus.getDefault().post(shareBusBean);

    // no_anim on both sides keeps this pass-through screen from showing a transition as it closes.
    this.finish();
    overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }
}
