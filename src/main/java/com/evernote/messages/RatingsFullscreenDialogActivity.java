/*
 * Collects per-category star ratings and optional free text after a rating other than five.
 * onCreate gathers the rating widgets that are direct children of the ratings container, in layout
 * order, registers this activity as their listener and fills them from saved state or from the
 * overall rating in the intent. The submit button stays disabled until every visible widget has a
 * rating. Submitting starts FeedbackSubmitTask on a new thread, sends one analytics event per
 * rated category and opens RatingThanksDialog. Ratings and feedback text survive re-creation
 * through the instance state bundle.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.DisplayUtil;
import com.evernote.util.LocaleUtils;
import com.obnevio.evertask.R;

import logging.Logger2;

import java.util.ArrayList;

/**
 * This dialog is shown if the user does not select a 5 star rating.
 * It allows you to rate specific parts of the app and submit an optional free-text feedback.
 */
public class RatingsFullscreenDialogActivity extends MaterialLargeDialogActivity implements
        EvernoteRatingWidget.RatingChangeListener
{

    protected final static Logger2 logger = Logger2.getLogger(RatingsFullscreenDialogActivity.class);

    /**
     * Intent extra carrying the star count chosen on the card; 0 or absent means no preset.
     */
    public static final String OVERAL_RATING_EXTRA = "OVERAL_RATING_EXTRA";
    private static final String SI_RATINGS_ARRAYLIST = "SI_RATINGS_ARRAYLIST";
    private static final String SI_RATINGS_FEEDBACK = "SI_RATINGS_FEEDBACK";

    private ViewGroup ratingsContainer;

    private View submitButton;

    /**
     * Indexed like ratingWidgets; the null at index 0 means the first widget, which carries the
     * overall rating, gets no category event.
     */
    private static final String[] ratingKeys = {
        null,
        "rated_ease",
        "rated_features",
        "rated_performance",
        "rated_stability",
        "rated_translated"
    };

    protected EvernoteEditText feedbackInput;

    /**
     * Filled once in onCreate; its order defines the index used by ratingKeys, the saved array and
     * getRatingAt.
     */
    private ArrayList<EvernoteRatingWidget> ratingWidgets = new ArrayList<EvernoteRatingWidget>();

    /** Enables and disables the submit button depending on ratings status. */
    private void updateSubmitButton()
    {
        boolean isValid = true;
        short[] ratings = collectRatings();
        for (int i = 0; i < ratings.length; i++) {
            // Hidden widgets are skipped. Example: ratings {3, 0, 4} with the middle widget GONE
            // enable the button; with it VISIBLE the button stays disabled at half alpha.
            if (ratings[i] == 0 && ratingWidgets.get(i).getVisibility() == View.VISIBLE) {
                isValid = false;
                break;
            }
        }

        if (isValid) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    /** Collect ratings from rating widgets - in order. */
    private short[] collectRatings()
    {
        // Returns null, not an empty array, when there are no widgets; onSaveInstanceState then
        // stores nothing.
        if (ratingWidgets.isEmpty()) {
            return null;
        }

        short[] result = new short[ratingWidgets.size()];

        for (int i = 0, len = result.length; i < len; i++) {
            result[i] = (short) ratingWidgets.get(i).getRating();
        }

        return result;
    }

    protected void sendRatingAnalytics()
    {
        // Bounded by both lengths so neither array is indexed past its end; unrated widgets, with
        // rating 0, send nothing.
        int nKeys = Math.min(ratingKeys.length, ratingWidgets.size());
        for (int i = 0; i < nKeys; i++) {
            if (ratingKeys[i] != null && ratingWidgets.get(i).getRating() > 0) {
                Tracker.trackEvent("app_rater", ratingKeys[i], Integer.toString(ratingWidgets.get(i).getRating()), null);
            }
        }
    }

    /** RatingChangeListener, users enabling or disabling ratings widgets affect the submit button. */
    @Override
    public void onRatingChanged(EvernoteRatingWidget widget, int lastRating, int newRating)
    {
        // Only changes from 0 to a rating, or from a rating to 0, can change validity; going from
        // 2 to 4 stars cannot. A first rating needs a full recheck, since other visible widgets
        // may still be empty.
        if (lastRating == 0) {
            // user has selected the first rating. Maybe we should enable submit button?
            updateSubmitButton();
        } else if (newRating == 0) {
            // user has unselected last rating, we can disable the button for sure
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    /** Handles the 'submit feedback' button. */
    private class SubmitRatings implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Labels the submit event by whether any feedback text was typed.
            Tracker.trackEvent("app_rater", "submitted_categories_rater", feedbackInput.getText().length() > 0 ? "with_feedback" : "without_feedback", null);
            // FeedbackSubmitTask runs on its own thread, so this activity finishes without waiting
            // for it.
            new Thread(new FeedbackSubmitTask(RatingsFullscreenDialogActivity.this)).start();
            sendRatingAnalytics();

            // Show the follow-on dialog.
            startActivity(new Intent(RatingsFullscreenDialogActivity.this, RatingThanksDialog.class));
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(android.R.anim.slide_in_left);

        // Phones are locked to portrait; tablets keep any orientation.
        if (!DisplayUtil.isTablet2()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.ratings_fullscreen_dialog_layout);

        this.ratingsContainer = findViewById(R.id.ratings_container);
        this.feedbackInput = findViewById(R.id.feedback_msg);
        this.submitButton = findViewById(R.id.submit_button);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Tracker.trackEvent("app_rater", "dismissed_categories_rater", "", null);
                finish();
            }
        });

        this.submitButton.setOnClickListener(new SubmitRatings());

        // Add all rating widgets into an arraylist
        for (int i = 0; i < ratingsContainer.getChildCount(); i++) {
            final View child = ratingsContainer.getChildAt(i);
            // Only direct children are scanned, so a widget nested inside another layout would not
            // be collected.
            if (child != null && child instanceof EvernoteRatingWidget) {
                ratingWidgets.add((EvernoteRatingWidget) child);
                ((EvernoteRatingWidget) child).setRatingChangeListener(this);
            }
        }

        // Add values to rating widgets
        if (savedInstanceState != null) {
            // get previous ratings and fill into the widgets
            short[] previousRatings = savedInstanceState.getShortArray(SI_RATINGS_ARRAYLIST);
            if (previousRatings != null) {
                // A length mismatch drops all saved ratings rather than filling only some of them.
                if (previousRatings.length != ratingWidgets.size()) {
                    logger.error("setRatings(): amount of ratings not match to list size", null);
                } else {
                    for (int i = 0; i < previousRatings.length; i++) {
                        ratingWidgets.get(i).setRating(previousRatings[i]);
                    }
                }
            }

            // get and set previous feedback message
            String previousFeedback = savedInstanceState.getString(SI_RATINGS_FEEDBACK, null);
            if (previousFeedback != null) {
                feedbackInput.setText(previousFeedback);
            }

        } else {
            // this is the first time we show the ratings dialog:
            // preset the top rating widget with the overall rating passed in the intent.
            if (ratingWidgets.size() > 0) {
                int prefOverallRating = getIntent().getIntExtra(OVERAL_RATING_EXTRA, 0);
                // The preset fills only the first widget.
                if (prefOverallRating != 0) {
                    ratingWidgets.get(0).setRating(prefOverallRating);
                }
            }
        }

        // hide the translated rating widget & label if user is in english
        int visibility = LocaleUtils.isEnglish() ? View.GONE : View.VISIBLE;
        // For English users the translated category is GONE, so updateSubmitButton does not
        // require it to be rated.
        this.ratingsContainer.findViewById(R.id.ratings_translated_title).setVisibility(visibility);
        this.ratingsContainer.findViewById(R.id.ratings_translated_widget).setVisibility(visibility);
        this.ratingsContainer.findViewById(R.id.ratings_translated_separator).setVisibility(visibility);

        // Runs after restore and the visibility changes so the button state matches what the user
        // sees.
        updateSubmitButton();

        Tracker.trackEvent("app_rater", "saw_categories_rater", "", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        short[] ratings = collectRatings();
        if (ratings != null) {
            outState.putShortArray(SI_RATINGS_ARRAYLIST, ratings);
        }

        Editable feedbackFilledIn = feedbackInput.getEditableText();
        String feedbackText = feedbackFilledIn.toString();
        // Empty feedback is not saved, so a restore leaves the field untouched.
        if (!TextUtils.isEmpty(feedbackText)) {
            outState.putString(SI_RATINGS_FEEDBACK, feedbackText);
        }
    }

    protected byte getRatingAt(int index)
    {
        int rating = ratingWidgets.get(index).getRating();
        // Negative ratings are clamped, for example -1 becomes 0 while 4 stays 4, before narrowing
        // to byte.
        if (rating < 0) {
            rating = 0;
        }
        return (byte) rating;
    }

    @Override
    public MessageTypes.CardCategory getCardCategory()
    {
        return null;
    }
}
