/*
 * Limits SMS one-time-password sends with a 60-second countdown that runs on a java.util.Timer.
 * sendSmsCode refuses to send while resendEnabled is false. Otherwise it sets countdownSeconds to
 * 60, schedules CountdownTask every 1000 ms and starts the request on the io scheduler. The reply
 * goes to SmsCodeResponseHandler on the main thread. CountdownTask runs on the timer thread and
 * posts each tick to the view on the activity's UI thread. It sets resendEnabled back to true once
 * the count reaches 1. The timer thread, the UI thread and the caller all read and write the flag
 * and the counter.
 */
package app.login;

import com.evernote.ui.landing.StringCallback;
import com.evernote.util.PasswordResetHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import logging.Logger2;
import java.util.Timer;
import java.util.TimerTask;

import functionutils.RxDefaults;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CountdownPresenter<T extends LandingView> {
    public static final Logger2 LOG = new Logger2(CountdownPresenter.class.getSimpleName(), null);
    boolean isSignUp;
    protected Timer timer;
    private int countdownSeconds;
    private boolean resendEnabled = true;
    public T view;

    // Ticks once per second until the code may be sent again.
    class CountdownTask extends TimerTask {
        public CountdownTask() {}

        @Override
        public void run() {
            // When the view or its activity is null, the tick does nothing. The counter is not
            // decremented, resendEnabled stays false and the task keeps firing every second.
            if (CountdownPresenter.this.view != null && CountdownPresenter.this.view.getLandingActivity() != null) {
                // The decrement happens inside the posted runnable, so the view shows the value
                // before the decrement. Starting at 60, ticks show 60, 59, … 2, leaving the count
                // at 1. The next tick falls through to finish, so that is the 60th tick, about 59
                // seconds after the first.
                if (CountdownPresenter.this.countdownSeconds > 1) {
                    CountdownPresenter.this.view.getLandingActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CountdownPresenter.this.view.showCountdown(CountdownPresenter.this.countdownSeconds--);
                        }
                    });
                    CountdownPresenter.this.resendEnabled = false;
                    return;
                }
                // The finish callback is posted only while the view is active. Cancelling and
                // re-enabling below happen either way.
                if (CountdownPresenter.this.view.isActive()) {
                    CountdownPresenter.this.view.getLandingActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CountdownPresenter.this.view.onCountdownFinished();
                        }
                    });
                }
                // This cancels only this TimerTask and not the shared Timer, so a later
                // sendSmsCode can schedule a new task on the same timer.
                cancel();
                CountdownPresenter.this.resendEnabled = true;
            }
        }
    }

    public CountdownPresenter(T view) {
        this.view = view;
        this.timer = new Timer();
    }

    /**
     * Returns false without sending while a countdown is running. Otherwise it returns true, even
     * when building the request threw. isSignUp is stored first so the response handler can pick
     * its tracking category.
     */
    public boolean sendSmsCode(String phoneNumber, boolean isExistUser, boolean isSignUp, StringCallback callback, boolean fallToVoice) {
        this.isSignUp = isSignUp;
        if (!this.resendEnabled) {
            return false;
        }
        // With a null timer no countdown starts and resendEnabled stays true, so sends are not
        // throttled.
        if (this.resendEnabled && this.timer != null) {
            this.countdownSeconds = 60;
            this.resendEnabled = false;
            this.timer.schedule(new CountdownTask(), 0, 1000);
        }

        try {

            // Failures emitted by the stream go to RxDefaults.ERROR_HANDLER. The catch below only
            // sees exceptions thrown while building or subscribing to the request.
            PasswordResetHelper.sendOneTimePassword(phoneNumber, isExistUser, fallToVoice).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SmsCodeResponseHandler(this, callback), RxDefaults.ERROR_HANDLER);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("mobile registration:failed,", e);
            ToastUtils.showMessageWithGravity(R.string.mobile_sent_sms_fail, 0, 0);
        }
        return true;
    }
}
