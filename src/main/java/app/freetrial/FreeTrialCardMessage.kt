/*
 * Builds a dismissible message card promoting the free trial, shown through the MessageCardView
 * framework. Creating the view records a shown event, tapping learn more records a click and opens
 * the free-trial interstitial, and tapping close records a dismissal. All three analytics events
 * share the same category and experiment name. The card's state is kept by the injected
 * MessageManager, and the body text embeds the premium upload limit.
 */
package app.freetrial

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evernote.AppPreferences2
import com.evernote.client.AppAccountInfo
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageCardView
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.obnevio.evertask.R
import app.auth.ServiceLevel

/**
 * 用户一次免费尝试 banner
 */
class FreeTrialCardMessage(activity: Activity, account: BaseAccount, card: MessageTypes.CardType?, val messageManager: MessageManager, val tracker: AnalyticsTracker) : MessageCardView(activity, account, card) {

    /**
     * Each call records a shown event, so rebuilding the view counts again.
     */
    override fun createView(context: Context, accountInfo: AppAccountInfo, parent: ViewGroup): View {
        tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "notelist_card_shown")
        val view = LayoutInflater.from(activity).inflate(R.layout.free_trials_card, parent, false)
        view.findViewById<TextView>(R.id.learn_more).setOnClickListener {
            tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "notelist_card_learn_clicked")
            // The intent carries the context tag for this card, and it is started from the hosting
            // activity rather than the parent's context.
            val intent = InterstitialActivity.createIntent(parent.context, FreeTrialInterstitialActivity::class.java, "ctxt_free_trial_card", null, null)
            activity.startActivity(intent)
        }
        view.findViewById<ImageView>(R.id.close_icon).setOnClickListener {
            tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "notelist_card_dismissed")
            // Blocks the card and marks it dismissed for this account, and this listener does not
            // remove the view itself.
            messageManager.setCardState(card, MessageTypes.CardState.BLOCKED, false)
            messageManager.setCardDismissed(accountInfo.account, card, true)
        }

        view.findViewById<TextView>(R.id.title).setText(R.string.free_trial_card_title)
        // The premium upload limit is formatted into the body string's placeholder.
        view.findViewById<TextView>(R.id.body).text = activity.getString(R.string.free_trial_card_body,
                AppPreferences2.AccountLimits.formatUploadLimit(ServiceLevel.PREMIUM))
        return view
    }


}
