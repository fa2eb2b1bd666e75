/*
 * Handles the server reply to an SMS one-time-password request made by a CountdownPresenter. On
 * success it toasts a confirmation and passes the returned phone number to the optional
 * StringCallback. On failure, if the view and activity still exist, it picks a message from the
 * first error code and shows an error dialog. Exceptions inside are printed and swallowed, so they
 * never reach the Rx error handler.
 */
package app.login;

import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.StringCallback;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

class SmsCodeResponseHandler implements Consumer {
    final StringCallback callback;
    final CountdownPresenter presenter;

    SmsCodeResponseHandler(CountdownPresenter presenter, StringCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void accept(Object value) throws Exception {
        JSONObject object = (JSONObject) value;
        try {
            // A missing "success" key counts as failure.
            if (object.optBoolean("success")) {
                ToastUtils.showMessageWithGravity(R.string.mobile_sent_sms_ok, 0, 0);
                // Only when the current-account feature is enabled is the reply's "c" field also
                // shown as a toast.
                if (AppComponents.features().isCurrentAccountEnabled()) {
                    ToastUtils.showText(object.optString("c"), 1);
                }

                // optString yields an empty string when the key is absent, so the callback can
                // receive "".
                String phoneNumber = object.optString("phoneNumber");

                StringCallback callback = this.callback;

                if (callback != null) {
                    callback.accept(phoneNumber);
                }
            } else if (this.presenter.view != null && this.presenter.view.getLandingActivity() != null) {
                LandingActivity activity = this.presenter.view.getLandingActivity();
                JSONArray errors = object.optJSONArray("errors");
                // A missing or empty errors array, or a first entry that is not an object, leaves
                // errorCode null, so the generic send-failure message is kept.
                JSONObject firstError = errors != null ? errors.optJSONObject(0) : null;
                String errorCode = firstError != null ? firstError.optString("code") : null;
                String message = activity.getString(R.string.mobile_sent_sms_fail);
                if (errorCode != null && errorCode.equals("otp.too.often.error")) {
                    message = activity.getString(R.string.mobile_opt_too_often);

                    // The category comes from the isSignUp value stored by the most recent
                    // sendSmsCode call.
                    Tracker.trackEvent(presenter.isSignUp ? "account_signup" : "account_login", "show_yx_dialog", "sms_too_frequent", null);
                } else if (errorCode != null && errorCode.equals("otp.limit.reached.error")) {
                    message = activity.getString(R.string.mobile_opt_reached_limit);
                }
                activity.buildErrorDialog(activity.getString(R.string.mobile_get_opt_fail_title), message, activity.getString(R.string.reset_password_ok_button), false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
