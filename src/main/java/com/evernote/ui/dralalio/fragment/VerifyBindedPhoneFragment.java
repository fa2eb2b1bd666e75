/*
 * Collects a phone number and a one-time code for an account-removal check. The send label calls
 * the presenter's sendOtp only when canResend is true, and the submit label calls verifyOtp.
 * resetCaptchaState clears any stored code result, focuses the code field and starts a 60-second
 * countdown that blocks resending and relabels the button every second. setOtpAndFinish stores the
 * result and finishes; getResultCode and getResultIntent then report it together with the phone
 * number in an ExpungeUserParams.
 */
package com.evernote.ui.dralalio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.evertask.R;

import services.ServiceLocator;

import contract.PhonePresenter;
import contract.PhoneView;

import app.dralalio.PhoneVerifyPresenter;

import identity.ExpungeUserParams;
import app.auth.IdentityType;
import identity.TemplateGalleryState;

public class VerifyBindedPhoneFragment extends EvernoteFragment implements PhoneView {

  private PhonePresenter presenter;
  private EvernoteEditText phoneInput;
  private EvernoteEditText captchaInput;
  private TextView sendCaptchaView;
  private TextView submitView;
  private boolean canResend = true;
  /**
   * Holds the verified code result; null until setOtpAndFinish, and cleared again by
   * resetCaptchaState.
   */
  private TemplateGalleryState otpParam;

  private PluralFormatter pluralsFormatter;

  /**
   * Runs 60,000 ms in 1,000 ms steps. Its callbacks use sendCaptchaView and pluralsFormatter,
   * which exist only after onCreateView, and onDestroyView cancels it.
   */
  private CountDownTimer resendTimer = new CountDownTimer(60 * 1000, 1000) {
    @Override public void onTick(long millisUntilFinished) {
      // Integer division floors the value; for example 59,400 ms remaining shows as "59".
      String secondsNumber = String.valueOf((int) (millisUntilFinished / 1000));
      // Resending is blocked on every tick rather than once at the start; only onFinish and
      // onDestroyView unblock it.
      canResend = false;
      sendCaptchaView.setText(
          pluralsFormatter.format(R.string.mobile_captcha_resend,"N",secondsNumber));
    }

    @Override public void onFinish() {
      canResend = true;
      sendCaptchaView.setText(R.string.mobile_get_SMS_captcha);
    }
  };

  @Override public int getDialogId() {
    return 0;
  }

  /**
   * RESULT_OK requires a stored result with both a non-empty code and a non-empty session id;
   * anything else gives 0, the value of RESULT_CANCELED.
   */
  @Override public int getResultCode() {
    if (otpParam != null
        && !TextUtils.isEmpty(otpParam.getCode())
        && !TextUtils.isEmpty(otpParam.getSessionId())) {
      return Activity.RESULT_OK;
    }
    return 0;
  }

  @Override public Intent getResultIntent() {
    Intent it = new Intent();
    ExpungeUserParams param = new ExpungeUserParams();
    // The identity and its PHONE_NUMBER type are set only when the phone field is non-empty, and
    // the number is trimmed. The code result is attached even when it is null.
    if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString())) {
      param.setIdentity(phoneInput.getText().toString().trim());
      param.setIdentityType(IdentityType.PHONE_NUMBER.name());
    }
    param.setOtpParam(otpParam);
    it.putExtra("one_time_password_param_extra", param);
    return it;
  }

  @Override protected String getFragmentName() {
    return null;
  }

  @Override public String getToolbarTitle() {
    return getString(R.string.expunge_user_account_info_confirm);
  }

  @Override public Dialog buildDialog(final int dialogId, int messageId) {
    // Dialog 9 uses messageId when it is positive and expunge_user_auth_issue otherwise; OK
    // removes the dialog by id.
    if (dialogId == 9) {
      ENAlertDialogBuilder dialog = new ENAlertDialogBuilder(mActivity);
      return dialog.setTitle(R.string.error)
          .setMessage(
              messageId > 0 ? messageId : R.string.expunge_user_auth_issue)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
              betterRemoveDialog(dialogId);
            }
          })
          .create();
    }
    return super.buildDialog(dialogId, messageId);
  }

  /**
   * Returns the trimmed code, or "" if the field is missing or empty.
   */
  public String getCaptchaText() {
    if (captchaInput != null && !TextUtils.isEmpty(captchaInput.getText())) {
      return captchaInput.getText().toString().trim();
    }
    return "";
  }

  public String getPhoneNumber() {
    if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText())) {
      return phoneInput.getText().toString().trim();
    }
    return "";
  }

  /**
   * Clearing otpParam makes getResultCode return 0 until a new result is stored.
   */
  public void resetCaptchaState() {
    otpParam = null;
    if (null != captchaInput) {
      captchaInput.requestFocus();
    }
    if (null != resendTimer) {
      resendTimer.start();
    }
  }

  public void setOtpAndFinish(TemplateGalleryState otp) {
    // Stored before finishActivity, so any later getResultCode call sees the new value.
    otpParam = otp;
    finishActivity();
  }

  @Override public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.tv_captcha_info) {
      // Taps while the countdown runs are ignored.
      if (canResend) {
        ((PhoneVerifyPresenter) presenter).sendOtp();
      }
    } else if (viewId == R.id.tv_expunge_user) {
      ((PhoneVerifyPresenter) presenter).verifyOtp();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.expunge_user_verify_binded_phone, container, false);
    presenter = new PhoneVerifyPresenter(getContext(), this);
    // Must be set before the timer first ticks, because onTick formats the label with it.
    pluralsFormatter = ServiceLocator.INSTANCE.get(this, PluralFormatterProvider.class)
            .getFormatter();
    setToolbar2(contentView.findViewById(R.id.toolbar));
    phoneInput = contentView.findViewById(R.id.et_phone_number);
    captchaInput = contentView.findViewById(R.id.et_captcha);
    sendCaptchaView = contentView.findViewById(R.id.tv_captcha_info);
    submitView = contentView.findViewById(R.id.tv_expunge_user);
    sendCaptchaView.setOnClickListener(this);
    submitView.setOnClickListener(this);
    return contentView;
  }

  @Override public void onDestroyView() {
    // Cancelling first stops ticks from writing to a view that is being torn down; resetting
    // canResend lets a recreated view send straight away.
    resendTimer.cancel();
    canResend = true;
    super.onDestroyView();
  }
}
