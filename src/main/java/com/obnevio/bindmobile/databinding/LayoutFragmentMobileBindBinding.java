/*
 * Exposes seven views of the mobile-bind fragment layout: the phone and SMS-code inputs,
 * send-state text, bind button, error tip, progress overlay and root. The protected constructor
 * receives ten views resolved by the concrete subclass and keeps these seven in public final
 * fields. inflate builds the tree from the layout resource.
 */
package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.evertask.R;

public abstract class LayoutFragmentMobileBindBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText mobileInput;

  @NonNull
  public final AppCompatEditText smsCodeInput;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final AppCompatTextView bindButton;

  @NonNull
  public final AppCompatTextView sendStateText;

  @NonNull
  public final AppCompatTextView errorTip;

  /**
   * Argument order must match the casts in the subclass, since the inputs and the text views share
   * types and a swap would compile but bind the wrong widget.
   */
  protected LayoutFragmentMobileBindBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatEditText mobileInput, AppCompatEditText smsCodeInput,
      ConstraintLayout rootLayout, FrameLayout progressLayout, AppCompatTextView bindButton,
      AppCompatTextView sendStateText, AppCompatTextView errorTip,
      AppCompatTextView tipMobileBind, AppCompatTextView titleMobileBind,
      ProgressBar widgetProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mobileInput = mobileInput;
    this.smsCodeInput = smsCodeInput;
    this.rootLayout = rootLayout;
    this.progressLayout = progressLayout;
    this.bindButton = bindButton;
    this.sendStateText = sendStateText;
    this.errorTip = errorTip;
  }

  /**
   * With attachToRoot false the parent only supplies layout parameters and the caller adds the
   * root; with true the tree is attached to the parent during inflation.
   */
  @NonNull
  public static LayoutFragmentMobileBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<LayoutFragmentMobileBindBinding>inflateInternal(inflater, R.layout.layout_fragment_mobile_bind, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
