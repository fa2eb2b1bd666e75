/*
 * Holds one lazily created WeChat SDK API object, registered with the app id on first use, and
 * checks whether WeChat is installed.
 */
package com.obnevio.evertask.wxapi;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatApiHolder {
    /**
     * Stays null until getApi first runs, then is reused by every later call.
     */
    private static IWXAPI api;

    public static boolean isWeChatInstalled(IWXAPI wxApi, Context context) {
        boolean isInstalled = wxApi.isWXAppInstalled();
        if (!isInstalled) {
            // Falls back to a package lookup when the SDK reports WeChat missing; either check
            // returning true counts as installed.
            isInstalled = DisplayUtils.isPackageInstalled(context, "com.tencent.mm");
        }

        return isInstalled;
    }

    public static IWXAPI getApi() {
        if (api == null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            api = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");
        }

        return api;
    }
}
