/*
 * Sets up an education card that explains related content and offers a learn-more link and a
 * dismiss button. prepareForDisplay looks up the views. It chooses the background, title and
 * description from the post-premium flag, the account's region and the locale. It then wires the
 * link and dismiss clicks to an EducationCallback that setInterface supplies and that is held only
 * weakly. Without that callback, or after it has been collected, clicks do nothing.
 */
package com.evernote.context;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import logging.Logger2;

import com.evernote.util.LocaleUtils;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import java.lang.ref.WeakReference;

public class ContextEducationCard extends FrameLayout {

  protected static final Logger2 LOG = new Logger2("ContextEducationCard", null);

  /**
   * Weak so the card does not keep its callback holder alive; null until setInterface is called.
   */
  protected WeakReference<ContextEducationCard.EducationCallback> callbackReference;
  private ImageView backgroundImageView;
  private TextView titleTextView;
  private ImageView illustrationImageView;
  private TextView textView;
  private ImageView dismissImageView;

  /**
   * Looks up the views on every call, so it must run once the layout's children exist.
   * isPostPremium switches the background, the title and the description text together.
   */
  public void prepareForDisplay(Context context, boolean isPostPremium) {
    // Find views
    backgroundImageView = (ImageView) findViewById(R.id.education_card_background_image_view);
    titleTextView = (TextView) findViewById(R.id.context_education_title_text_view);
    illustrationImageView = (ImageView) findViewById(R.id.context_education_image_view);
    textView = (TextView) findViewById(R.id.context_education_text_view);
    dismissImageView = (ImageView) findViewById(R.id.dismiss_image_view);

    if (isPostPremium) {
      // Set the background of this view
      ViewUtils.setBackgroundSafe(backgroundImageView, getResources().getDrawable(R.drawable.education_dialog));

      // Set the title
      titleTextView.setText(R.string.context_education_post_premium_title);
    } else {
      // Set the background of this view
      ViewUtils.setBackgroundSafe(backgroundImageView, getResources().getDrawable(R.drawable.context_description_dropper));

      // Set the title
      titleTextView.setText(R.string.stay_informed_context);
    }

    // Set the illustration
    SvgBitmapUtil.setSvgImageToViewSize(illustrationImageView, R.raw.context_illo, context);

    // Appended after one space to every description variant; this suffix becomes the clickable
    // part.
    final String LEARN_MORE_SUFFIX = getResources().getString(R.string.learn_more_period);
    final String descriptionString;
    int indexOfSpanStart;
    // The region is checked before the locale, so an account flagged by isChinaRegion gets the
    // yxbj text even with a Japanese locale.
    if (isPostPremium) {
      boolean yxbjUser = ViewUtils.resolveAccount(ContextEducationCard.this, getContext()).getInfo().isChinaRegion();
      if (yxbjUser) {
        descriptionString = getResources().getString(R.string.context_education_post_premium_yxbj)
            + " " + LEARN_MORE_SUFFIX;
      } else if (LocaleUtils.isJapanese()) {
        descriptionString = getResources().getString(R.string.context_education_post_premium_jp)
            + " " + LEARN_MORE_SUFFIX;
      } else {
        descriptionString = getResources().getString(R.string.context_education_post_premium)
            + " " + LEARN_MORE_SUFFIX;
      }
    } else {
      boolean yxbjUser = ViewUtils.resolveAccount(ContextEducationCard.this, getContext()).getInfo().isChinaRegion();
      if (yxbjUser) {
        descriptionString = getResources().getString(R.string.context_education_yxbj)
            + " " + LEARN_MORE_SUFFIX;
      } else if (LocaleUtils.isJapanese()) {
        // Japanese locale
        descriptionString = getResources().getString(R.string.context_education_jp)
            + " " + LEARN_MORE_SUFFIX;
      } else {
        // Other locales
        descriptionString = getResources().getString(R.string.context_education)
            + " " + LEARN_MORE_SUFFIX;
      }
    }

    SpannableString spannableString = new SpannableString(descriptionString);
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override public void onClick(View widget) {
        LOG.debug("prepareForDisplay/clickableSpan/onClick - called", null);
        ContextEducationCard.EducationCallback callback;
        // Warns and returns when setInterface was never called.
        if (callbackReference == null) {
          LOG.warn("prepareForDisplay/clickableSpan/onClick - mInterfaceReference is null", null);
          return;
        }

        // The holder may already have been collected; in that case the click only logs a warning.
        callback = callbackReference.get();
        if (callback != null) {
          callback.onLearnMoreClicked();
        } else {
          LOG.warn("prepareForDisplay/clickableSpan/onClick - weak reference does not contain interface", null);
        }
      }
    };
    // For example, "Stay informed." plus a space plus "Learn more." puts the span start at index
    // 15 and its end at the string's length.
    indexOfSpanStart = descriptionString.indexOf(LEARN_MORE_SUFFIX);
    spannableString.setSpan(clickableSpan, indexOfSpanStart, descriptionString.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    textView.setText(spannableString);
    textView.setMovementMethod(LinkMovementMethod.getInstance()); // This is required to make the link clickable

    // Ensure the dismiss x works as well
    dismissImageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        LOG.debug("prepareForDisplay/mDismissImageView/onClick - called", null);
        ContextEducationCard.EducationCallback callback;
        // Unlike the learn-more link, a dismiss click with no callback returns without logging.
        if (callbackReference == null) {
          return;
        }

        callback = callbackReference.get();
        if (callback != null) {
          callback.onDismissClicked();
        }
      }
    });
  }

  /**
   * Replaces any earlier callback. Only a weak reference is kept, so the caller must hold the
   * implementer strongly for clicks to reach it.
   */
  public void setInterface(ContextEducationCard.EducationCallback interfaceImplementer) {
    callbackReference = new WeakReference<ContextEducationCard.EducationCallback>(interfaceImplementer);
  }

  /**
   * Implemented by the card's owner to handle the card's two actions.
   */
  public interface EducationCallback {
    void onLearnMoreClicked();
    void onDismissClicked();
  }

  public ContextEducationCard(Context context) {
    super(context);
  }

  public ContextEducationCard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextEducationCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
