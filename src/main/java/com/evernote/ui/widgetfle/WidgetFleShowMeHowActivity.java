/*
 * Shows the steps for adding the widget, with Samsung-specific step text when the device maker
 * matches. It has two exits. The close button only finishes. Go to Home Screen opens the home
 * screen, sets result code 1 for the activity that started this one, and then finishes. Each
 * button logs the click and sends a tracking event after calling finish.
 */
package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import logging.Logger2;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ActivityUtil;
import com.obnevio.evertask.R;

/**
 * The activity for the "Show me how" page in WidgetFle.
 */
public class WidgetFleShowMeHowActivity extends ENActivity {

    protected static final Logger2 log = new Logger2("WidgetFleShowMeHowActivity", null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counts the page view only on first creation, not when the activity is recreated with
        // saved state.
        if (null == savedInstanceState) {
            Tracker.trackPageView("/widget_fle/showmehow");
        }
        ActivityUtil.setAdaptiveOrientation(this);

        setContentView(R.layout.activity_widget_show_me_how);

        Runnable runnable = DisplayUtils.runnable;
        String manufacturer = Build.MANUFACTURER;
        // compareTo returns 0 only for equal strings. Trimming and lowercasing first means a value
        // such as " Samsung " also matches, and a null manufacturer counts as not Samsung.
        final boolean isSamsung = manufacturer != null && manufacturer.trim().toLowerCase().compareTo("samsung") == 0;

        if (isSamsung) {
            // Samsung devices get their own step descriptions
            ((TextView) findViewById(R.id.description_text1)).setText(getString(R.string.widget_fle_howto_step1_samsung));
            ((TextView) findViewById(R.id.description_text2)).setText(getString(R.string.widget_fle_howto_step2_samsung));
            ((TextView) findViewById(R.id.description_text3)).setText(getString(R.string.widget_fle_howto_step3_samsung));
            ((TextView) findViewById(R.id.description_text4)).setText(getString(R.string.widget_fle_howto_step4_samsung));
        }

        View closeButton = findViewById(R.id.widget_showmehow_close_button);

        View goToHomeScreenButton = findViewById(R.id.go_to_home_screen_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.info("User clicked on the x button to exit the ShowMeHow activity", null);
                // finish only marks the activity to close, so the tracking call after it still
                // runs.
                finish();
                Tracker.trackEvent("widget", "FLE", "widget_fle_show_me_how_close_button");
            }
        });

        goToHomeScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.info("User clicked on 'Go to Home Screen'", null);

                // A MAIN intent with the HOME category opens the device's home screen.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);

                // Set before finish so the result reaches the activity that started this one
                // through startActivityForResult.
                setResult(1);

                finish();
                Tracker.trackEvent("widget", "FLE", "widget_fle_go_to_home_screen_button");
            }
        });
    }
}
