package com.obnevio.cmicsso;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.WechatApiHolder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Sign-in that first offers the mobile operator's one-click sign-in. The operator's service is
 * not available here (its stand-in refuses), so the screen goes on to the account sign-in page;
 * the static helpers are what the one-click page's buttons (other sign-in, WeChat) and its privacy
 * dialog call back into.
 */
public class QuickLoginActivity extends LandingActivityV7 {

    private boolean authPageShown;
    private boolean bobLanding;

    /**
     * Opens the one-click sign-in page; without the operator's service the account sign-in page is
     * shown instead (as after choosing "sign in to an existing account").
     */
    public void startLoginAuth(boolean retry) {
        authPageShown = false;
        showLoginPage(false, false, false, true, false);
    }

    public static void setAuthPageShown(QuickLoginActivity activity, boolean shown) {
        activity.authPageShown = shown;
    }

    /** The privacy mask over the landing page, or null before the layout is set. */
    public static View getMaskView(QuickLoginActivity activity) {
        return activity.findViewById(R.id.privacy_policy_mask);
    }

    /** Marks that the user left the one-click page for the landing (other sign-in) page. */
    public static void setBobLanding(QuickLoginActivity activity, boolean bobLanding) {
        activity.bobLanding = bobLanding;
    }

    public static View getBackImg(QuickLoginActivity activity) {
        return activity.backButton;
    }

    /** Closes the operator's sign-in page when it is on top. */
    public static void invokeFinishAuthActivity(QuickLoginActivity activity) {
        Activity top = AppComponents.visibility().getTopActivity();
        if (top instanceof LoginAuthActivity) {
            top.finish();
        }
    }

    public static void invokeHideGenericProgress(QuickLoginActivity activity) {
        activity.hideGenericProgressDialog();
    }

    /** Starts the WeChat sign-in from the one-click page (the answer comes to the WeChat entry). */
    public static void startWechatLogin(QuickLoginActivity activity) {
        LandingActivity.isWechatLoginFromOneClick = true;
        invokeFinishAuthActivity(activity);
        if (!WechatApiHolder.isWeChatInstalled(WechatApiHolder.getApi(), activity)) {
            ToastUtils.showMessageWithGravity(R.string.wechat_please_install, Toast.LENGTH_LONG, 0);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login_obnevio";
        WechatApiHolder.getApi().sendReq(req);
    }

    /** The tip shown when the user has not ticked the privacy agreement. */
    public static String getCheckTipText(QuickLoginActivity activity) {
        return activity.getString(R.string.agreement_tips);
    }
}
