/*
 * Builds its screen in code as a black, centered column holding the mode title and an upgrade
 * link. On a fresh start it records that the upsell was seen. Tapping the link records acceptance
 * and opens the tier carousel through the injected navigator. Each time the activity comes back to
 * the foreground, onResume asks the app helper whether business cards are now allowed and, if so,
 * finishes with RESULT_OK. A back press sets RESULT_CANCELED before finishing.
 */
package com.evernote.android.multishotcamera.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.util.IntentNavigator;

import navigation.Injector2;

/**
 * Shown when the user picks business card mode without the account level it needs: explains
 * the mode and offers the upgrade. Returns RESULT_OK once business cards are allowed (after an
 * upgrade), RESULT_CANCELED when the user goes back.
 */
public class FleBusinessCardActivity extends AppCompatActivity {

    private EvernoteAppHelper mAppHelper;

    /**
     * The magic intent extra is added only when one is given; without it, onCreate's
     * MagicIntent.fromIntent builds a default configuration instead.
     */
    public static Intent createIntent(@NonNull Context context, @Nullable MagicIntent magicIntent) {
        Intent intent = new Intent(context, FleBusinessCardActivity.class);
        if (magicIntent != null) {
            intent.putExtra(MagicIntent.EXTRA_MAGIC_INTENT, magicIntent);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MagicIntent magicIntent = MagicIntent.fromIntent(getIntent());
        // The helper is created with ServiceLevel.BASIC, the saved state and the widget flag from
        // the magic intent. It must be set here because onResume, which always follows onCreate,
        // dereferences it.
        mAppHelper = new EvernoteAppHelper(this, null, app.auth.ServiceLevel.BASIC, savedInstanceState, magicIntent.isFromWidget());

        // Converts 24 dp to pixels for the current density, for example 48 px at density 2.0. The
        // same value pads both the root and the upgrade link.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.BLACK);

        TextView title = new TextView(this);
        title.setText(R.string.amsc_mode_business_card);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView upgrade = new TextView(this);
        upgrade.setText(R.string.amsc_start_free_trial);
        // A literal ARGB color; the 0xFF alpha byte makes it opaque.
        upgrade.setTextColor(0xFF2DBE60);
        upgrade.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        upgrade.setGravity(Gravity.CENTER);
        upgrade.setPadding(padding, padding, padding, padding);
        upgrade.setOnClickListener(v -> {
            // The same event is tracked and its label is passed to the carousel, so the tracked
            // event and the carousel label always agree.
            TrackingHelper.UpSellEvent event = TrackingHelper.UpSellEvent.ACCEPTED_UPSELL;
            mAppHelper.getTrackingHelper().trackUpSell(event);
            ((IntentNavigator) Injector2.get(this)).startTierCarousel(this, event.getLabel());
        });
        root.addView(upgrade);

        setContentView(root);
        // Tracked only when there is no saved state, so recreating the activity (for example on
        // rotation) does not count a second view.
        if (savedInstanceState == null) {
            mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the upgrade screen with the needed level: business card mode can be used.
        if (mAppHelper.isBusinessCardAllowed()) {
            // The check also runs on the very first resume, so a user who already has the needed
            // level finishes this screen at once and is never shown it.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity, so the caller receives
        // RESULT_CANCELED rather than an unset result.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
