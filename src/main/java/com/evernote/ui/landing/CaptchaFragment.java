/*
 * Dialog fragment for the captcha step of sign-up: it shows a captcha image, takes the typed
 * answer, sends the registration, then logs the new user in. resetCaptcha asks the host for
 * registration URLs, handleRegistrationUrlsResult stores them and queues a captcha fetch, and
 * handleCaptchaResult decodes the returned bytes into the image. submitCaptcha checks the input
 * and the network, then register queues the registration using the credentials carried in the host
 * activity's intent extras. handleRegistrationResult starts a login on success or loads a new
 * captcha on failure, and handleLoginResult removes dialog 1, which submitCaptcha shows before
 * registering. Dialog 2 shows whatever text was last put in the activity's msDialogMessage.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession.LoginCredentials;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import logging.Logger2;

/**
 * The host activity must implement both AuthActivityHost and BootstrapHost, because the code casts
 * activity to each of them to switch fragments, log in and request URLs.
 */
public class CaptchaFragment<T extends BetterFragmentActivity & AuthActivityHost & BootstrapHost>
        extends AuthDialogFragment<T>
        implements CaptchaResultHandler, RegistrationResultHandler, LoginResultHandler {

    protected static final Logger2 log = Logger2.forClass(CaptchaFragment.class);

    private ViewGroup mViewGroup;

    /**
     * Both URLs stay null until a result with status 1 reaches handleRegistrationUrlsResult, and
     * register sends mRegisterUrl as it stands at submit time.
     */
    private String mRegisterUrl;
    private String mCaptchaUrl;
    /**
     * Holds the answer read in the last submitCaptcha call, which register then sends.
     */
    private String mCaptchaText;

    private ImageView mCaptchaImage;
    private EditText mCaptchaInput;
    private TextView mLoadingText;
    private Button mRefreshButton;

    /**
     * Enter is consumed on both key-down and key-up, but submitCaptcha runs only on ACTION_UP, so
     * one press submits once.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submitCaptcha();
                }
                return true;
            }
            // Other keys return false and are handled normally by the EditText.
            return false;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Cancel leaves the captcha and shows the registration fragment again.
            if (id == R.id.cancel) {
                ((AuthActivityHost) activity).showFragment(((AuthActivityHost) activity).getRegistrationTag());
            } else if (id == R.id.confirm) {
                submitCaptcha();
            } else if (id == R.id.refresh_captcha) {
                resetCaptcha();
            }
        }
    };

    @Override
    public boolean handleCaptchaResult(Intent data) {
        Bundle extras = data.getExtras();
        // A missing status reads as 0, so anything except an explicit 1 takes the error path.
        int status = extras.getInt("status", 0);
        if (status == 1) {
            byte[] captcha = extras.getByteArray("captcha");
            Bitmap bitmap = BitmapFactory.decodeByteArray(captcha, 0, captcha.length);
            mCaptchaImage.setImageBitmap(bitmap);
            mCaptchaImage.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.GONE);
            // Refresh stays disabled from resetCaptcha until the fetch ends, so only one
            // fetch is in flight at a time.
            mRefreshButton.setEnabled(true);
        } else {
            // Re-enabling refresh here lets the user request another captcha after a failed fetch.
            mRefreshButton.setEnabled(true);
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }
        return false;
    }

    @Override
    public boolean handleLoginResult(Intent data) {
        int status = data.getIntExtra("status", 0);
        final String mesg = data.getStringExtra("error");

        log.info("handleLoginStatus()::result=" + status + " mesg=" + mesg, null);
        // Dialog 1 is removed whatever the result, so it does not stay up after a failed login.
        removeDialog(1);
        switch (status) {
            case 1:
                break;
            default:
                // Any status other than 1 logs the error and returns to the login fragment.
                log.error(mesg, null);
                ((AuthActivityHost) activity).showFragment(((AuthActivityHost) activity).getLoginTag());
                break;
        }
        return false;
    }

    @Override
    public boolean handleRegistrationResult(Intent data) {
        Bundle extras = data.getExtras();
        // Username and password come from the intent that started the host activity, not from the
        // registration result.
        Bundle credentials = activity.getIntent().getExtras();
        int status = extras.getInt("status", 0);
        if (status == 1) {
            ToastUtils.showMessageWithGravity(R.string.registration_success, Toast.LENGTH_LONG, 0);
            LoginCredentials c = new LoginCredentials();
            c.username = credentials.getString("username");
            c.password = credentials.getString("password");
            ((AuthActivityHost) activity).loginAction(c);
            return true;
        } else {
            removeDialog(1);
            // Clears the typed answer and starts a new URL and captcha fetch for the next try.
            resetCaptcha();
            String msname = "error";
            String message = extras.getString(msname);
            if (message != null) {
                String invalidMessage = activity.getString(R.string.invalid_captcha);
                // The check is a substring match against the localized invalid-captcha text. A
                // matching message stays on this screen in dialog 2, and any other non-null error
                // goes back to registration.
                if (message.contains(invalidMessage)) {
                    activity.msDialogMessage = message;
                    showDialog(2);
                } else {
                    ((LandingActivity) activity).showFragment(((AuthActivityHost) activity).getRegistrationTag());
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleRegistrationUrlsResult(Intent data) {
        Bundle extras = data.getExtras();
        int status = extras.getInt("status", 0);
        // On success the captcha URL is passed into the GET_CAPTCHA job, whose result arrives in
        // handleCaptchaResult.
        if (status == 1) {
            mRegisterUrl = extras.getString("register_url");
            mCaptchaUrl = extras.getString("captcha_url");
            Intent intent = new Intent("com.obnevio.action.GET_CAPTCHA");
            intent.putExtra("captcha_url", mCaptchaUrl);
            int jobId = EvernoteService.STATUS_NONE;
            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
            return true;
        } else {
            mRefreshButton.setEnabled(true);
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.landing_captcha_fragment, container, false);

        Button submitButton = (Button) mViewGroup.findViewById(R.id.confirm);
        submitButton.setOnClickListener(mClickListener);

        mCaptchaImage = (ImageView) mViewGroup.findViewById(R.id.captcha);
        mCaptchaInput = (EditText) mViewGroup.findViewById(R.id.edit_captcha);
        mCaptchaInput.setOnKeyListener(mKeyListener);
        mCaptchaInput.requestFocus();

        mRefreshButton = (Button) mViewGroup.findViewById(R.id.refresh_captcha);
        mRefreshButton.setOnClickListener(mClickListener);

        mLoadingText = (TextView) mViewGroup.findViewById(R.id.loading_text);

        // Keyboard focus is forced only on a fresh creation, not when state is being restored. A
        // failure is logged and ignored.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            try {
                DisplayUtils.setKeyboardFocus(mCaptchaInput, 200);
            } catch (Exception e) {
                log.error("Utils.setKeyboardFocus() ", e);
            }
        }
        // The title is set on the dialog here, so getDialog must be non-null when the view is
        // created.
        getDialog().setTitle(R.string.captcha_details_title);
        return mViewGroup;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AuthActivityHost) activity).setCurrentFragment(null);
        log.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        try {
            // The keyboard is hidden before super.onPause, and any failure is only logged so that
            // pausing continues.
            DisplayUtils.hideKeyboard(mCaptchaInput);
        } catch (Exception e) {
            log.error("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the host while it is resumed; onDestroy clears it.
        activity.setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getDialogId() {
        return 1125;
    }

    /**
     * The refresh button stays disabled until the URL or captcha result re-enables it.
     */
    public void resetCaptcha() {
        mCaptchaImage.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.VISIBLE);
        mCaptchaInput.setText("");
        mRefreshButton.setEnabled(false);
        ((BootstrapHost) activity).requestRegistrationUrls();
    }

    protected void submitCaptcha() {
        // TextUtils.isEmpty treats both null and "" as blank, so either case shows the
        // blank-captcha message in dialog 2.
        mCaptchaText = androidx.appcompat.view.menu.a_2.textOf(mCaptchaInput);
        if (TextUtils.isEmpty(mCaptchaText)) {
            activity.msDialogMessage = activity.getString(R.string.blank_captcha);
            showDialog(2);
        } else if (DisplayUtils.isNetworkUnavailable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
        } else {
            // Dialog 1 stays up until a registration failure or the login result removes it.
            showDialog(1);
            register();
        }
    }

    private void register() {
        log.debug("register()", null);
        // The same extras bundle supplies email, username, password and the OpenID fields. Missing
        // booleans default to false.
        Bundle credentials = activity.getIntent().getExtras();

        Intent intent = new Intent("com.obnevio.action.REGISTER");
        intent.putExtra("register_url", mRegisterUrl);
        intent.putExtra("email", credentials.getString("email"));
        intent.putExtra("username", credentials.getString("username"));
        intent.putExtra("password", credentials.getString("password"));
        intent.putExtra("captcha", mCaptchaText);
        intent.putExtra("EXTRA_OPENID_PAYLOAD", credentials.getString("EXTRA_OPENID_PAYLOAD"));
        intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", credentials.getString("EXTRA_OPENID_SERVICEPROVIDER"));
        intent.putExtra("EXTRA_OPENID_TERMS", credentials.getBoolean("EXTRA_OPENID_TERMS", false));
        intent.putExtra("EXTRA_OPENID_REGISTER", credentials.getBoolean("EXTRA_OPENID_REGISTER", false));
        // The current account from the activity is attached to the intent before the job is
        // queued.
        AppComponents.accountManager().addAccountToIntent(intent, activity.getAccount());
        int jobId = EvernoteService.STATUS_NONE;
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }
}
