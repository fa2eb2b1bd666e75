/*
 * Presenter for the user-info screen with two jobs: deleting the current account after a code
 * check, and showing its third-party bindings. expungeAccount sends the verification code with the
 * account token on an IO thread and shows a success or failure dialog on the main thread.
 * checkBindings handles each of the two platform keys in turn. A stored binding id is shown as is,
 * while a missing one triggers a status lookup, after which the view and the stored setting are
 * both set to null.
 */
package app.dralalio;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.dralalio.fragment.VerifyUserInfoFragment;
import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.WechatLoginPresenter;

import contract.ThirdPartyContract;
import contract.ThirdPartyView;
import functionutils.RxDefaults;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;
import response.BindResponse;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.Objects;

import org.json.JSONObject;

public class ThirdPartyAccountPresenter implements ThirdPartyContract{
    /**
     * Captured once at construction and used for the binding settings; expungeAccount re-reads the
     * current account instead.
     */
    private BaseAccount account;
    private ThirdPartyView view;
    private Gson gson;

    public ThirdPartyAccountPresenter(Context context, ThirdPartyView view) {
        this.account = AppComponents.accountManager().getCurrentAccount();
        this.view = view;
        this.gson = new Gson();
    }

    public void expungeAccount() {
        try {
            BaseAccount currentAccount = AppComponents.accountManager().getCurrentAccount();
            // The verification code is read from the fragment inside the emitter, so it is taken
            // when the IO work starts.
            SingleOnSubscribe<Boolean> singleSource = emitter -> emitter.onSuccess(EvernoteService.getSessionForAccount(Objects.requireNonNull(currentAccount))
                    .getUserStoreClient()
                    .dralaLio(currentAccount.getAuthenticationToken(),
                            ((VerifyUserInfoFragment) view).getVerifyCode()));
            RxJavaPlugins.onAssembly(new SingleCreate<>(singleSource))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .subscribe(result -> {
                        // Dialog type 7 goes with the success message and 8 with the failure
                        // message.
                        boolean success = (Boolean) result;
                        ((VerifyUserInfoFragment) view).betterShowDialog(success ? 7 : 8, success ? R.string.expunge_user_success : R.string.expunge_user_failed);
                    }, RxDefaults.errorConsumer);
        } catch (Exception e) {
            ((VerifyUserInfoFragment) view).betterShowDialog(8, R.string.expunge_user_auth_issue);
        }
    }

    public void checkBindings(String platformSessionId) {
        String wechatId = account.getSettings().wechatBinding.getValue();
        if (!TextUtils.isEmpty(wechatId)) {
            updateBinding(wechatId, "weixin", false);
        } else {
            bindThirdParty(platformSessionId,  "weixin");
        }
        String appleId = account.getSettings().appleBinding.getValue();
        if (!TextUtils.isEmpty(appleId)) {
            updateBinding(appleId, "apple", false);
        } else {
            bindThirdParty(platformSessionId,  "apple");
        }
    }

    private void bindThirdParty(String platformSessionId, final String platform) {
        try {
            WechatLoginPresenter.checkBindStatusWithPlatform(platformSessionId, platform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new JSONObject())
                    .subscribe(data -> {
                            if (data != null) {
                                BindResponse response = gson.fromJson(data.toString(), BindResponse.class);
                            }
                            // Whatever the lookup returns, the platform's binding is cleared in
                            // the view and in the stored settings.
                            updateBinding(null, platform, true);}
                            , RxDefaults.errorConsumer);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the lookup throws, the binding is cleared the same way.
            updateBinding(null, platform,true);
        }
    }

    private void updateBinding(String value, String platform, boolean needUpdateDatabase) {
        // Any platform string other than "apple" is treated as the weixin binding.
        if (TextUtils.equals(platform, "apple")) {
            ((VerifyUserInfoFragment) view).setAppleBinding(value);
            // Only the lookup path writes back; showing an already stored id leaves the settings
            // untouched.
            if (needUpdateDatabase) {
                account.getSettings().appleBinding.setValue(value);
            }
        } else {
            ((VerifyUserInfoFragment) view).setWeixinBinding(value);
            if (needUpdateDatabase) {
                account.getSettings().wechatBinding.setValue(value);
            }
        }
    }
}
