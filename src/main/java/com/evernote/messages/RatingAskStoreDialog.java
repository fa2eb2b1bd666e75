/*
 * Store prompt shown after a 5-star rating: Rate opens the app's store rating page and Cancel
 * closes the prompt, and each choice is reported to Tracker under app_rater.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.BetterActivity;
import com.obnevio.evertask.R;

import logging.Logger2;

/** This dialog is shown when the user selects a 5 star rating. */
public class RatingAskStoreDialog extends BetterActivity
{
    protected final static Logger2 logger = Logger2.getLogger(RatingAskStoreDialog.class);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Counted on each creation, which includes re-creation after a configuration change.
        Tracker.trackEvent("app_rater", "saw_store_prompt", "", null);

        setContentView(R.layout.ratings_ask_store_dialog_layout);

        findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try {
                    // If no rating intent can be built, the next call throws, the catch logs it
                    // and the accepted event is not sent.
                    Intent i = MarketUtils.getRateAppIntent(RatingAskStoreDialog.this, MarketUtils.EvernoteApp.EVERNOTE);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    Tracker.trackEvent("app_rater", "accepted_store_prompt", "", null);
                } catch (Exception e) {
                    logger.error("onClick():startActivity error:", e);
                }
                // Finishes whether or not the store page opened.
                finish();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Tracker.trackEvent("app_rater", "dismissed_store_prompt", "", null);
                finish();
            }
        });
    }
}
