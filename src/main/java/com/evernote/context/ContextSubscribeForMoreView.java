/*
 * Shows a prompt to sign in as a subscriber, with an explanation chosen by locale, and hands taps
 * on the sign-in text to the caller's listener. For accounts flagged by isChinaRegion it hides
 * both texts instead and logs an error.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger2;

import com.evernote.util.LocaleUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

public class ContextSubscribeForMoreView extends LinearLayout {
  private static final Logger2 LOG =
    new Logger2("ContextSubscribeForMoreView", null);

  private TextView signInAsSubscriberTextView;
  private TextView signInExplanationTextView;

  /**
   * Looks up its views on every call. The region branch returns before clickListener is attached,
   * so the listener is set only when both texts are shown. The Japanese locale gets its own
   * explanation string; every other locale gets the default one.
   */
  public void prepareForShowing(View.OnClickListener clickListener) {
    signInAsSubscriberTextView = (TextView) findViewById(R.id.sign_in_as_subscriber_text_view);
    signInExplanationTextView = (TextView) findViewById(R.id.sign_in_explanation_text_view);

    if (ViewUtils.resolveAccount(ContextSubscribeForMoreView.this,
        getContext()).getInfo().isChinaRegion()) {
      LOG.error("prepareForShowing - this view SHOULD NOT be used by YXBJ customers", null);
      signInAsSubscriberTextView.setVisibility(View.GONE);
      signInExplanationTextView.setVisibility(View.GONE);
      return;
    }

    if (LocaleUtils.isJapanese()) {
      signInExplanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits_jp));
    } else {
      signInExplanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits));
    }

    signInAsSubscriberTextView.setOnClickListener(clickListener);
    signInAsSubscriberTextView.setVisibility(View.VISIBLE);
    signInExplanationTextView.setVisibility(View.VISIBLE);
  }

  public ContextSubscribeForMoreView(Context context) {
    super(context);
  }

  public ContextSubscribeForMoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextSubscribeForMoreView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
