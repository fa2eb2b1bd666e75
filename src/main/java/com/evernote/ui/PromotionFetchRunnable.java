/*
 * Fetches the promotion list on a worker thread and reports to the activity's handler with message
 * codes. Code 2 is sent for no account, a null or empty result, or an exception. Code 1 is sent
 * when the returned list isn't null. Code 3 is sent when the refresh callback finds items. The
 * list lives in the static PromotionListActivity.promotions, which this run and the callback both
 * read. For eligible non-premium users, an extra item built from the promotion_top_activity config
 * can be put at the front.
 */
package com.evernote.ui;

import android.os.Message;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;

import app.config2.ConfigManager;
import promotion.PromotionSwitch;
import model.PromotionItem;
import app.promotion.PromotionManager;

import org.json.JSONObject;

class PromotionFetchRunnable implements Runnable {

  final PromotionListActivity activity;

  PromotionFetchRunnable(PromotionListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    try {
      BaseAccount account = this.activity.getAccount();
      // Code 2 marks failure or no promotions throughout this class.
      Message message = Message.obtain(this.activity.handler, 2);
      if (account != null) {
        // Runs when the refresh finishes. It sends 2 for a null or empty list and 3 otherwise.
        PromotionManager.PromotionCallback callback = new PromotionManager.PromotionCallback() {
          @Override
          public void onComplete() {
            if (PromotionListActivity.promotions == null) {
              BetterFragmentActivity.LOGGER
                  .error("Promotions is empty or fetching error", null);
              PromotionFetchRunnable.this.activity.handler.sendMessage(message);
            } else if (PromotionListActivity.promotions.size() == 0) {
              PromotionFetchRunnable.this.activity.handler.sendMessage(message);
            } else {
              Message message = Message
                  .obtain(PromotionFetchRunnable.this.activity.handler, 3);
              PromotionFetchRunnable.this.activity.handler.sendMessage(message);
            }
          }
        };
        // The returned list goes into the static field that onComplete and the checks below read.
        PromotionListActivity.promotions = PromotionManager
            .refreshMarketingPromotionList(account, callback);
        // The top item needs four things: the promotion switch on, a non-premium user, an eligible
        // user, and shouldShowPromotion returning true.
        if (PromotionSwitch.isEnabled() && !this.activity.getAccount().info().isPremiumUser()
            && this.activity.getAccount().info().isPromotionEligible()) {
          if (PromotionPreferenceFragment.shouldShowPromotion()) {
            PromotionItem item = new PromotionItem();
            String topActivityJson = ConfigManager.getInstance()
                .getConfig("promotion_top_activity", "");
            // Malformed config JSON throws here, and the outer catch turns that into code 2.
            JSONObject jsonObject = new JSONObject(topActivityJson);
            // A missing or false enable key skips the item. Absent string keys become empty
            // strings through optString.
            if (jsonObject.optBoolean("enable")) {
              item.setBackGroundColor(jsonObject.optString("backGroundColor"));
              item.setDueDate(jsonObject.optString("dueDate"));
              item.setPageBannerUrl(jsonObject.optString("pageBannerUrl"));
              item.setPageBannerX2Url(jsonObject.optString("pageBannerX2Url"));
              item.setUrl(jsonObject.optString("url"));
              item.setEventLabel(jsonObject.optString("event_label"));
              // Index 0 puts this item ahead of the fetched promotions.
              PromotionListActivity.promotions.add(0, item);
            }
            // Both events are logged whenever shouldShowPromotion passes, whether or not the item
            // was added.
            Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_4", "", null);
            Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_6", "", null);
          }
        }
      } else {
        this.activity.handler.sendMessage(message);
      }
      // Separately from onComplete, this check on the returned list sends code 1 or code 2.
      if (PromotionListActivity.promotions == null) {
        BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
        this.activity.handler.sendMessage(message);
      } else {
        Message successMessage = Message.obtain(this.activity.handler, 1);
        BetterFragmentActivity.LOGGER.error("PROMOTION Message send", null);
        this.activity.handler.sendMessage(successMessage);
      }
    } catch (Exception e) {
      e.printStackTrace();
      BetterFragmentActivity.LOGGER.error("Promotions fetch error", null);
      Message errorMessage = Message.obtain(this.activity.handler, 2);
      this.activity.handler.sendMessage(errorMessage);
    }
  }
}
