/*
 * Fills an upsell panel that explains the premium feature and sends taps to listeners supplied by
 * the caller. populate and setOnClickListener each look up the views when needed, so either may be
 * called first. setDismissListener uses dismissTextView without a lookup, so one of those two must
 * have run before it.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.util.LocaleUtils;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;

public class ContextUpsellView extends LinearLayout {
  private ImageView premiumImageView;
  private TextView premiumPuckTextView;
  private TextView explanationTextView;
  private TextView goPremiumTextView;
  private TextView dismissTextView;

  private void findViews() {
    premiumImageView = (ImageView) findViewById(R.id.premium_context_image_view);
    premiumPuckTextView = (TextView) findViewById(R.id.premium_puck_text_view);
    explanationTextView = (TextView) findViewById(R.id.context_explanation_text_view);
    goPremiumTextView = (TextView) findViewById(R.id.go_premium_text_view);
    dismissTextView = (TextView) findViewById(R.id.dismiss_text_view);
  }

  /**
   * Shows the illustration and hides the puck and the dismiss text. The explanation is chosen in a
   * fixed order: the region flag first, then the Japanese locale, then the default text.
   */
  public void populate(Context context) {
    if (premiumImageView == null) {
      findViews();
    }

    SvgBitmapUtil.setSvgImageToViewSize(premiumImageView, R.raw.context_illo, context);

    premiumImageView.setVisibility(View.VISIBLE);
    premiumPuckTextView.setVisibility(View.GONE);
    dismissTextView.setVisibility(View.GONE);

    goPremiumTextView.setText(R.string.upgrade_to_premium);
    goPremiumTextView.setAllCaps(true);

    boolean yxbjUser = ViewUtils.resolveAccount(ContextUpsellView.this, getContext()).getInfo().isChinaRegion();
    if (yxbjUser) {
      explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_for_yxbj));
    } else if (LocaleUtils.isJapanese()) {
      explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_jp));
    } else {
      explanationTextView.setText(getResources().getString(R.string.context_premium_upsell));
    }
  }

  /**
   * Needs findViews to have run through populate or setOnClickListener; the listener fires only
   * while dismissTextView is visible, and populate hides it.
   */
  public void setDismissListener(View.OnClickListener dismissClickListener) {
    dismissTextView.setOnClickListener(dismissClickListener);
  }

  /**
   * Does not call super, so the panel itself gets no listener. The same listener goes to the
   * illustration, the puck and the upgrade text, while the dismiss text keeps its own listener.
   */
  @Override public void setOnClickListener(View.OnClickListener clickListener) {
    if (premiumImageView == null) {
      findViews();
    }

    ArrayList<View> premiumViewsList = new ArrayList<>();
    premiumViewsList.add(premiumImageView);
    premiumViewsList.add(premiumPuckTextView);
    premiumViewsList.add(goPremiumTextView);

    for (View view : premiumViewsList) {
      view.setOnClickListener(clickListener);
    }
  }

  public ContextUpsellView(Context context) {
    super(context);
  }

  public ContextUpsellView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextUpsellView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
