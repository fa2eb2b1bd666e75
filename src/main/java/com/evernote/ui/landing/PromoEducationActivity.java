/*
 * Presents a partner promotion and drives its activation. onCreate calls init, which picks the
 * promo, fills in the title, description and buttons, and lists the tier's features. The activate
 * button calls startActivation. A test promo reports success after a delay; a promo with a
 * category opens PromoWebActivity for result; any other promo goes straight to the PromoHandler
 * fetch. A web result flows back through onActivityResult into that fetch, and success ends in
 * onActivationDone, which switches to a done state. Across configuration changes, the old activity
 * is retained to pass on its helper and pending flag. The activated flag survives in the saved
 * bundle.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import activation.ActivationResult;
import com.evernote.Evernote;
import com.evernote.android.font.FontFamily;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.PromoWebActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.tiers.Feature;
import com.evernote.tiers.TierFeatures;
import com.evernote.ui.BetterActivity;
import com.evernote.ui.tiers.BaseFeatureListItem;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.PromoHandler;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;
import services.ServiceLocator.ViewModelLocatorHolder;
import logging.Logger2;
import app.auth.ServiceLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Educational screen which promotes Partner offers
 * 
 */
public class PromoEducationActivity extends BetterActivity {
	
  private TextView titleView;
  private TextView descriptionView;
  private TextView activateButton;
  private TextView remindLaterButton;
  private LinearLayout benefitsLayout;
  private boolean plusTier;
  private View baseLayout;
  private View featureSeparator;
  private View headerSeparator;
  private PluralFormatter pluralsFormatter;
  private View allSetView;

  protected static final Logger2 LOG = new Logger2("PromoEducationActivity", null);

  /**
   * Reset to false in init and set true in onDestroy; delayed callbacks, results and the retry
   * button check it before touching the screen.
   */
  protected boolean destroyed;

  /** Main-thread handler for the delayed test-promo answer. */
  protected final Handler mParentHandler = new Handler(Looper.getMainLooper());

  /**
   * Taken from the retained prior instance when there is one, so an in-flight fetch keeps its
   * helper across rotation.
   */
  protected PromoHandler activationHelper;
  protected PromoCodeManager.Promo promo = null;
  private PromoCodeManager promoRepository = null;

  private boolean activated = false;
  /**
   * Guards startActivation against a second real activation while one is in progress; it is
   * cleared on success, failed or empty web results, and retry.
   */
  private boolean activationPending = false;

  /**
   * Throws when no promo can be found; onCreate catches this, shows an error toast and finishes.
   */
  private void init(Bundle savedInstanceState) throws Exception {

    // Non-null only after a configuration change, because onRetainCustomNonConfigurationInstance
    // returns the old activity itself; the helper is re-pointed at this activity.
    PromoEducationActivity priorInstance = (PromoEducationActivity) getLastCustomNonConfigurationInstance();
    if (priorInstance != null) {
      activationHelper = priorInstance.activationHelper;
      activationPending = priorInstance.activationPending;

      if (activationHelper != null) {
        activationHelper.setActivity(this);
      }
    } else {
      activationHelper = new PromoHandler();
    }

    promoRepository = PromoCodeManager.getInstance(getApplicationContext());
    Intent launchIntent = getIntent();
    String launchTrackedPromoKey = launchIntent.getStringExtra("promo_prefix");
    // Lookup order: first by the "promo_prefix" extra. A test promo is built only when the test
    // service-level extra is present and billing is disabled, defaulting to PLUS. Otherwise the
    // first unused promo for the account is used.
    promo = promoRepository.findPromo(launchTrackedPromoKey);
    if (promo == null && launchIntent.hasExtra("TEST_SERVICE_LEVEL_EXTRA") && !Evernote.isBillingEnabled()) {
      promo = PromoCodeManager.getInstance(this).createTestPromo(
              ServiceLevel.findByValue(launchIntent.getIntExtra(
                      "TEST_SERVICE_LEVEL_EXTRA", ServiceLevel.PLUS.getValue())));

    } else if (promo == null) {
      promo = (PromoCodeManager.Promo) ((ArrayList) PromoCodeManager.getInstance(this).getUnusedPromos(getAccount())).get(0);
    }
    if (promo == null) {
      LOG.error("init - mPromo is null; finishing activity", null);
      throw new Exception("mPromo is null");
    }

    plusTier = promo.isPlus();
    titleView = (TextView) findViewById(R.id.offer_title);
    descriptionView = (TextView) findViewById(R.id.offer_desc);
    activateButton = (TextView) findViewById(R.id.activate_button);
    remindLaterButton = (TextView) findViewById(R.id.remind_later_button);
    baseLayout = findViewById(R.id.base_layout);
    featureSeparator = findViewById(R.id.feature_list_action_view_separator);
    headerSeparator = findViewById(R.id.header_feature_list_separator);
    allSetView = findViewById(R.id.all_set);
    benefitsLayout = (LinearLayout) findViewById(R.id.list_of_benefits_view);
    // Point promos describe a point value; other promos describe a number of months. For example,
    // a premium promo of 3 months fills N="3" and SUBSCRIPTION="1", where a plus promo would pass
    // "0".
    if (promo.hasPointValue()) {
      titleView.setText(getString((R.string.offer_education_title_points)));
      descriptionView
          .setText(pluralsFormatter.format(R.string.plural_offer_education_desc_points,
              "N", Integer.toString(promo.getPointValue()),
              "PARTNER", String.valueOf(promo.label)));
      activateButton.setText(getString(R.string.get_points));
    } else {
      boolean isPlus = promo.isPlus();
      int titleId = isPlus ? R.string.offer_education_title_plus
          : R.string.offer_education_title_premium;
      titleView.setText(titleId);
      descriptionView.setText(pluralsFormatter.format(getString(promo.isEmail() ? R.string.plural_offer_education_desc_email : R.string.plural_offer_education_desc_premium),
              "N", Integer.toString(promo.getPremiumMonths()),
              "SUBSCRIPTION", isPlus ? "0" : "1",
              "PARTNER", String.valueOf(promo.label)));

      activateButton.setText(getString(promo.isEmail() ? R.string.got_it : R.string.activate));

    }
    // Email promos cannot be postponed, and their main button reads "got it" instead of
    // "activate".
    if (promo.isEmail()){
        remindLaterButton.setVisibility(View.GONE);
    }
    remindLaterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marks the promo hidden, then records the dismissal before finishing.
        promo.markHidden();
        Tracker.trackEvent("promotion", "partnership_offer", "not_now", 0L);
        PromoHandler.trackPromoUpgrade(promo, "dismissed_promotion", false);
        finish();
      }
    });
    activateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.trackEvent("promotion", "partnership_offer", "activate", 0L);
        PromoHandler.trackPromoUpgrade(promo, "accepted_promotion", false);
        startActivation();
      }
    });

    destroyed = false;
    // Restores the activated flag, so the done state below is re-applied after recreation.
    if (savedInstanceState != null) {
      activated = savedInstanceState.getBoolean("promo_activated", false);
    }

    // set colors
    int backgroundResourceId;
    int darkerResourceId;
    // Plus promos use the blue palette and every other promo uses the green one. The darker shade
    // goes only on the header separator.
    if (plusTier) {
      backgroundResourceId = R.color.plus_tier_blue;
      darkerResourceId = R.color.plus_tier_blue_darker;
    } else {
      backgroundResourceId = R.color.premium_tier_green;
      darkerResourceId = R.color.premium_tier_green_darker;
    }
    baseLayout.setBackgroundResource(backgroundResourceId);
    featureSeparator.setBackgroundResource(backgroundResourceId);
    headerSeparator.setBackgroundResource(darkerResourceId);
    allSetView.setBackgroundResource(backgroundResourceId);
    activateButton.setTypeface(FontFamily.ROBOTO_MEDIUM.getTypeface(this));
    activateButton.setTextColor(getResources().getColor(backgroundResourceId));
    remindLaterButton.setTypeface(FontFamily.ROBOTO_MEDIUM.getTypeface(this));
    remindLaterButton.setTextColor(getResources().getColor(backgroundResourceId));
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    List<Feature> features;
    if (plusTier) {
      features = TierFeatures.getPlusFeatures();
    } else {
      features = TierFeatures.getPremiumFeatures();
    }
    // One list item per feature of the promo's tier, each bound with the matching service level.
    for (Feature feature : features) {
      BaseFeatureListItem v = (BaseFeatureListItem) inflater.inflate(R.layout.tier_feature_new_list_item, benefitsLayout, false);
      v.bindFeature(plusTier ? ServiceLevel.PLUS : ServiceLevel.PREMIUM,feature, null);
      benefitsLayout.addView(v);
    }
    // After restoring, an already activated promo goes straight to the done state; otherwise a
    // "saw_promotion" view is recorded.
    if (activated) {
      onActivationDone(getAccount().getInfo());
    } else {
      PromoHandler.trackPromoUpgrade(promo, "saw_promotion", true);
    }
  }

  /**
   * Callback called when activation is done; shows a done message and changes the "activate" button
   * to a "done" button that simply closes the activity.
   * 
   * @param info
   */
  public void onActivationDone(@NonNull AppAccountInfo info) {
    // Runs both after recreation and on real success. It marks the promo, refreshes account data
    // in the background and the message list on this thread, then swaps the buttons for a single
    // done button that only finishes.
    if (PromoHandler.DEBUG) {
      LOG.debug("activationDone - called", null);
    }

    PromoHandler.markPromoActivated(promo);

    // refresh userinfo
    ThreadUtils.executeInBackground(new Runnable() {
        public void run() {
            try {
                // Any exception from the session or the refresh is caught here; it is logged only
                // when PromoHandler.DEBUG is set.
                BaseAccount account = info.getAccount();
                SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession2(PromoEducationActivity.this, account.getInfo()));
            } catch (Exception e) {
                if (PromoHandler.DEBUG) {
                LOG.error("activationDone - exception thrown calling refreshUserAndPremiumInfo: ",
                        e);
                }
            }
        }
    });

    MessageManager.getInstance().refresh();

    // show done button
    this.activated = true;
    this.activationPending = false;
    this.remindLaterButton.setVisibility(View.GONE);
    this.activateButton.setText(R.string.done);
    // Fixed width from the dimension resource, full parent height; the width is assigned twice
    // with the same value.
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.promo_done_button_width),
                                      LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.width = (int) getResources().getDimension(R.dimen.promo_done_button_width);
    activateButton.setLayoutParams(layoutParams);
    activateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    allSetView.setVisibility(View.VISIBLE);
  }

  protected void startActivation() {
    // An activation already in progress ignores further taps.
    if (activationPending) {
      return;
    }
    // Test promos skip the network and report success after 1000 ms. activationPending is not set,
    // so repeated taps can schedule several callbacks; only the first one on a live screen
    // completes.
    if (promo.testPromo) {
      mParentHandler.postDelayed(new Runnable() {

        @Override
        public void run() {
          // Skips the callback if success was already shown or the activity is gone, which also
          // drops duplicates from extra taps.
          if (activated || destroyed) {
            return;
          }
          onActivationDone(PromoEducationActivity.this.getAccount().getInfo());

        }
      }, 1000); // pause for one second, then report success

    } else {
      // Set before either path so a second tap is ignored until a result or callback clears it.
      activationPending = true;
      // A non-empty category is sent as the page URL to PromoWebActivity under request code 1,
      // which onActivityResult matches.
      if (!TextUtils.isEmpty(promo.category)) {
    	  // open the offer url
    	  Intent openUrl = new Intent(PromoEducationActivity.this, PromoWebActivity.class);
    	  openUrl.putExtra("URL", promo.category);
    	  startActivityForResult(openUrl, 1);
      } else {
	      activationHelper.startPromoFetch(this, promo, 0);
      }
    }
  }

  @Override
  public void finish() {
    MessageManager.getInstance().updateCardState(
          MessageTypes.CardCategory.PROMO_PAGE,
          MessageTypes.CardState.COMPLETE);

    super.finish();
  }

  public boolean wasDestroyed() {
    return destroyed;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // For request 1 with an OK result on a live screen, a "URL_RESPONSE" extra indexes a lookup
    // array; the default index is ActivationResult.toOrdinal(3), and the entry is passed to
    // startPromoFetch. Without the extra, or on any non-OK result for request 1, the pending flag
    // is cleared so the user can tap again.
    if (RESULT_OK == resultCode) {
      if (requestCode == 1) {
        if (!isFinishing() && !destroyed) {
          if (data.hasExtra("URL_RESPONSE")) {
            int urlResponse = androidx.appcompat.widget.a_2.promoUrlResponses()[data.getIntExtra("URL_RESPONSE", ActivationResult.toOrdinal(3))];
            activationHelper.startPromoFetch(this, promo, urlResponse);
          } else {
            activationPending = false;
          }
        }
      }
    } else if (requestCode == 1) {
      activationPending = false;
    }
    
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Fetched before init runs, because init formats the description with it.
    pluralsFormatter = ViewModelLocatorHolder.INSTANCE.get(this, PluralFormatterProvider.class).getFormatter();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.promo_education_layout);
    try {
      init(savedInstanceState);
    } catch (Exception e) {
      LOG.error("onCreate - exception thrown in init: ", e);
      ToastUtils.showMessageWithGravity(R.string.error, 0, 0);
      finish();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      // network error dialog
      case 827: {
        int negativeStringId = R.string.ok;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The helper's prefix and key serve as the title and message, so the helper must hold them
        // before this dialog is shown.
        builder.setTitle(activationHelper.getPromoPrefix()).setMessage(activationHelper.getPromoKey());

        // Only the unreachable-network message gets Retry, which clears the key and pending flag
        // and restarts activation if the screen is still live; the negative label then becomes
        // Cancel.
        if (getString(R.string.network_is_unreachable).equals(activationHelper.getPromoKey())) {
          builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              activationHelper.setPromoKey(null);
              activationPending = false;
              if (!isFinishing() && !destroyed) {
                startActivation();
              }
            }
          });
          negativeStringId = R.string.cancel;
        }
        // Cancelling clears the key, removes the dialog and finishes; any exception there is
        // ignored.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            activationHelper.setPromoKey(null);
            try {
              removeDialog(827);
              finish();
            } catch (Exception e) {
            }
          }
        });
        builder.setNegativeButton(negativeStringId,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Cancels rather than dismisses, so the cancel listener above runs and the
                // activity finishes.
                dialog.cancel();
                activationHelper.setPromoKey(null);
              }
            });

        return builder.create();
      }
      // progress dialog
      case 828: {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.processing));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        // Cannot be dismissed by the user; it closes only when code dismisses it.
        dialog.setCancelable(false);
        return dialog;
      }
    }

    return super.onCreateDialog(id);
  }

  @Override
  public void onDestroy() {
    // Set before super so checks that run during teardown already see the activity as destroyed.
    destroyed = true;
    super.onDestroy();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Retains this whole activity object; init in the next instance reads activationHelper and
    // activationPending from it.
    return this;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (plusTier) {
      ToolbarUtils.setWindowColors(this, getResources().getColor(R.color.plus_tier_blue_darker));
    } else {
      ToolbarUtils.setWindowColors(this, getResources()
          .getColor(R.color.premium_tier_green_darker));
    }

    // Bail out if the promo has already been activated.
    if (promo != null && PromoHandler.hasPromoBeenActivated(promo)) {
      if (PromoHandler.DEBUG) {
        LOG.warn("onResume - user hit sanity check with already activated promo; finishing activity",
            null);
      }
      ToastUtils.showShortMessage(R.string.promotion_already_activated);
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Read back in init to restore the done state.
    outState.putBoolean("promo_activated", activated);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    Tracker.trackPageView("/partnership");
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Once activated, leaving the screen finishes it rather than keeping it in the back stack.
    if (activated) {
      if (PromoHandler.DEBUG) {
        LOG.debug("onStop - mActivated is true so finishing activity", null);
      }
      finish();
    }
  }

}
