/*
 * Collects a PIN typed on a numeric field and handles it according to the mode read from the
 * intent. In unlock mode a matching PIN unlocks the handler's activity list, refreshes the last
 * active time and returns RESULT_OK. Wrong entries go into a static counter shared across
 * instances, and reaching PinLockHelper.MAX_INCORRECT_ATTEMPTS_ALLOWED locks the pad and
 * broadcasts ACTION_USER_FAILED_PASSCODE. In set mode the first entry is kept and the second must
 * match it before the PIN is saved. PinLockHelper's running flag is set in onCreate and cleared in
 * onDestroy.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.ui.pinlock.biometrics.BiometricsManager;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;

import app.buildinfo.BuildChannel;
import logging.Logger2;

/**
 * The PIN screen. In unlock mode (the default) it asks for the PIN before the app's content is
 * shown; too many wrong entries lock the pad and close the guarded screens. In set mode
 * ({@code MODE} 2) the user types a new PIN twice.
 */
public class PinLockActivity extends BetterFragmentActivity {

    protected static final Logger2 LOGGER = Logger2.forClass(PinLockActivity.class);

    public static final int REQUEST_CODE = 33200;
    public static final String EXTRA_MODE = "MODE";
    public static final String EXTRA_NAME = "EXTRA_ACTIVITY_NAME";
    public static final String EXTRA_CAMERA_PROCESS = "EXTRA_CAMERA_PROCESS";
    public static final int MODE_UNLOCK = 0;
    public static final int MODE_SET = 2;

    /**
     * Static, so it outlives each screen instance; it is cleared after a correct PIN or when back
     * is pressed in unlock mode.
     */
    private static boolean sLaunchedFromWidget;

    PluralFormatter mPlurr;
    BuildChannel mReleaseType;
    PlayServicesChecker mPlayServicesResolver;
    BiometricsManager mBiometricsAuthenticator;

    private int mode;
    /**
     * Static, so the count carries over when the screen is closed and reopened; it goes back to 0
     * after a correct PIN or once the pad locks.
     */
    private static int failedAttempts;
    /**
     * Used in set mode only: the first PIN typed, or null while waiting for it.
     */
    private String firstEntry;
    private TextView promptView;
    private EditText pinInput;

    /** Shows the PIN screen over the screen named {@code name}. */
    public static void launch(Context context, String name, boolean cameraProcess) {
        Intent intent = new Intent(context, PinLockActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_UNLOCK);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CAMERA_PROCESS, cameraProcess);
        // From an activity the screen is started for a result with REQUEST_CODE; any other context
        // gets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from outside an
        // activity, and receives no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The next unlock comes from a home-screen widget: cancelling it leaves to the home screen. */
    public static void setLaunchedFromWidgetFlag() {
        sLaunchedFromWidget = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_UNLOCK);
        // With no manager supplied, the Unsupported instance is used, so the field is never null
        // after this point.
        if (mBiometricsAuthenticator == null) {
            mBiometricsAuthenticator = BiometricsManager.Unsupported.INSTANCE;
        }
        setContentView(buildContent());
        PinLockHelper.setPinLockActivityRunning(true);
    }

    private View buildContent() {
        int pad = DisplayUtils.dpToPx(24f);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);

        promptView = new TextView(this);
        promptView.setGravity(Gravity.CENTER);
        promptView.setTextSize(18f);
        root.addView(promptView);

        pinInput = new EditText(this);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setGravity(Gravity.CENTER);
        pinInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key submits the same way the OK button does; returning true marks
        // the action as handled.
        pinInput.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        root.addView(pinInput, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(200f), LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> submit());
        root.addView(ok);

        updatePrompt(null);
        // A pad that is already locked opens disabled at once, but only in unlock mode.
        if (mode == MODE_UNLOCK && PinLockHelper.isPinPadLocked(this)) {
            lockOut();
        }
        return root;
    }

    private void updatePrompt(String error) {
        String text;
        if (mode == MODE_SET) {
            text = firstEntry == null ? "Choose a PIN" : "Enter the PIN again";
        } else {
            text = "Enter your PIN";
        }
        // An error goes above the prompt, for example "Wrong PIN.\nEnter your PIN".
        promptView.setText(error == null ? text : error + "\n" + text);
    }

    private void submit() {
        String pin = pinInput.getText().toString().trim();
        // The field is emptied before any check, so each attempt, even a rejected one, starts
        // blank.
        pinInput.setText("");
        // Fewer than 4 characters after trimming, such as "123", is rejected without counting as a
        // failed attempt.
        if (pin.length() < 4) {
            updatePrompt("The PIN has at least 4 digits.");
            return;
        }
        if (mode == MODE_SET) {
            // "1234" then "1234" saves the PIN; "1234" then "5678" clears the first entry, so the
            // user starts over from "Choose a PIN".
            if (firstEntry == null) {
                firstEntry = pin;
                updatePrompt(null);
            } else if (firstEntry.equals(pin)) {
                PinLockHelper.setPin(this, pin);
                PinLockHelper.refreshTimeLastActive(true, true);
                setResult(RESULT_OK);
                finish();
            } else {
                firstEntry = null;
                updatePrompt("The PINs do not match.");
            }
            return;
        }
        if (PinLockHelper.verifyPin(this, pin)) {
            failedAttempts = 0;
            PinLockHandler.unlockCurrentActivityList();
            PinLockHelper.refreshTimeLastActive(true, true);
            sLaunchedFromWidget = false;
            setResult(RESULT_OK);
            finish();
        } else {
            failedAttempts++;
            LOGGER.info("submit - wrong PIN, attempt " + failedAttempts, null);
            // The counter goes back to 0 as soon as the pad locks.
            if (failedAttempts >= PinLockHelper.MAX_INCORRECT_ATTEMPTS_ALLOWED) {
                PinLockHelper.setLockPinPad(this, true);
                failedAttempts = 0;
                lockOut();
            } else {
                updatePrompt("Wrong PIN.");
            }
        }
    }

    /** Too many wrong entries: the pad stays locked and the guarded screens close. */
    private void lockOut() {
        pinInput.setEnabled(false);
        promptView.setText("Too many wrong PINs. The PIN pad is locked.");
        // The broadcast stays within the app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PinLockHandler.ACTION_USER_FAILED_PASSCODE));
    }

    @Override
    public void onBackPressed() {
        // After a widget launch, back also opens the home screen and clears the flag; in every
        // case the result is RESULT_CANCELED.
        if (mode == MODE_UNLOCK && sLaunchedFromWidget) {
            sLaunchedFromWidget = false;
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        PinLockHelper.setPinLockActivityRunning(false);
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
