/*
 * Speed-bump dialog shown to free users who have used at least half of their upload allowance. The
 * nested producer decides eligibility and launches this activity. onCreate puts the premium upload
 * limit in the title and offers either dismissal or a usage survey opened in WebActivity, with
 * each outcome tracked.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.WebUrls;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;
import app.auth.ServiceLevel;
import logging.Logger2;

public class SpeedBumpDialogActivity extends MaterialDialogActivity {

    private static final Logger2 logger = Logger2.getLogger(SpeedBumpDialogActivity.class);

    public static class SpeedBumpDialogProducer implements CardProducer {

        @Override
        public boolean wantToShow(Context context, BaseAccount account, CardTrigger trigger) {
            // A null account or a paying user never qualifies. Otherwise the threshold is
            // inclusive, so 50% usage returns true and 49% returns false.
            if (account != null && !account.getInfo().isPayingUser()) {
                return DisplayUtils.getUploadUsage(account.getInfo()).getPercent() >= 50;
            } else {
                return false;
            }
        }

        @Override
        public boolean showDialog(Context context, BaseAccount account, MessageTypes.CardCategory cardCategory) {
            // Reports the dialog as shown as soon as the activity start is requested.
            context.startActivity(new Intent(context, SpeedBumpDialogActivity.class));
            return true;
        }

        @Override
        public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardIdentifier, Context context) {
            // Each status update resets the state to NOT_SHOWN and the count to 0, so earlier
            // showings do not stop the dialog from appearing again; eligibility rests on
            // wantToShow.
            messageManager.setCardState(cardIdentifier, MessageTypes.CardState.NOT_SHOWN, false);
            messageManager.setCardCount(cardIdentifier, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title quotes the premium tier's upload limit, formatted for display, not the user's
        // current limit.
        String formattedLimit = AppPreferences2.AccountLimits.formatUploadLimit(ServiceLevel.PREMIUM);
        setDialogTitle(getString(R.string.speedbump_message_title, formattedLimit));
        setMessage(R.string.speedbump_message_body);
        Tracker.trackAction(Tracker.getCategory(null), "saw_dialog", "ctxt_nearquota_dialog_50speedbump", null);
        setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackAction(Tracker.getCategory(null), "dismissed_dialog", "ctxt_nearquota_dialog_50speedbump", null);
                dismiss();
            }
        });

        setPositiveButton(R.string.take_survey, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackAction(Tracker.getCategory(null), "accepted_survey", "ctxt_nearquota_dialog_50speedbump", null);
                // Without account info there is no web prefix for the survey URL, so the click
                // only tracks and the dialog stays open.
                if (getAccount().getInfo() == null) {
                    return;
                }
                String webBaseServer = getAccount().getInfo().getWebPrefixUrl();
                String defaultUrl = WebUrls.defaultUrl;
                // The survey URL is the account's web prefix followed by /UsageSurvey.action.
                Uri uri = Uri.parse(webBaseServer + "/UsageSurvey.action");
                Intent intent = WebActivity.createBasicIntent(SpeedBumpDialogActivity.this, uri);
                intent.putExtra("EXTRA_TITLE", getResources().getString(R.string.take_survey));
                startActivity(intent);
                dismiss();
            }
        });
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return MessageTypes.CardCategory.SPEEDBUMP_PREMIUM;
    }
}
