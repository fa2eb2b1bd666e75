package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * A see-through activity that only shows one dialog, chosen by the MESSAGE_TYPE extra, so a
 * dialog can be raised from anywhere (a service, a card, a notification).
 *
 * <ul>
 * <li>{@link #TYPE_CONFIRM}: title/message from the extras; the choice is returned as
 * RESULT_OK / RESULT_CANCELED.</li>
 * <li>{@link #TYPE_UNSUPPORTED_VERSION}: this app version is no longer supported; "update"
 * opens the store page of the app.</li>
 * <li>{@link #TYPE_REINTRODUCE_CARDS}: the intro cards were closed; OK keeps them closed.</li>
 * </ul>
 */
public class StandardDialogActivity extends BetterActivity {

    protected static final Logger2 LOGGER = Logger2.create(StandardDialogActivity.class);

    public static final String EXTRA_MESSAGE_TYPE = "MESSAGE_TYPE";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /** Result extra of a confirm dialog: true for the positive button. */
    public static final String EXTRA_CHOICE = "EXTRA_CHOICE";

    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_UNSUPPORTED_VERSION = 2;
    public static final int TYPE_REINTRODUCE_CARDS = 7;

    private int messageType;

    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = getIntent().getIntExtra(EXTRA_MESSAGE_TYPE, TYPE_CONFIRM);
        dialog = createDialog(messageType);
        if (dialog == null) {
            LOGGER.warn("unknown message type " + messageType, null);
            finish();
            return;
        }
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Nullable
    protected Dialog createDialog(int type) {
        switch (type) {
            case TYPE_CONFIRM: {
                AlertDialog.Builder builder = new ENAlertDialogBuilder(this);
                String title = getIntent().getStringExtra(EXTRA_TITLE);
                String message = getIntent().getStringExtra(EXTRA_MESSAGE);
                if (title != null) {
                    builder.setTitle(title);
                }
                if (message != null) {
                    builder.setMessage(message);
                }
                builder.setPositiveButton(R.string.ok, new StandardDialogPositiveListener(this, this));
                builder.setNegativeButton(R.string.cancel, new StandardDialogNegativeListener(this, this));
                builder.setOnCancelListener(new StandardDialogCancelListener3(this, this));
                return builder.create();
            }
            case TYPE_UNSUPPORTED_VERSION: {
                AlertDialog.Builder builder = new ENAlertDialogBuilder(this);
                builder.setMessage(R.string.version_unsupported_dlg);
                builder.setPositiveButton(R.string.update_now, new ActivityFinishListener(this, this));
                builder.setNegativeButton(R.string.cancel, new StandardDialogFinishListener(this, this));
                builder.setOnCancelListener(new StandardDialogCancelListener3(this, this));
                return builder.create();
            }
            case TYPE_REINTRODUCE_CARDS: {
                AlertDialog.Builder builder = new ENAlertDialogBuilder(this);
                LinearLayout content = new LinearLayout(this);
                content.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (24 * getResources().getDisplayMetrics().density);
                content.setPadding(pad, pad, pad, pad / 2);
                TextView text = new TextView(this);
                text.setText(R.string.card_not_now);
                content.addView(text);
                Button ok = new Button(this);
                ok.setText(R.string.got_it);
                ok.setOnClickListener(new StandardDialogOkListener(this));
                content.addView(ok);
                builder.setView(content);
                builder.setOnCancelListener(new StandardDialogCancelListener2(this));
                return builder.create();
            }
            default:
                return null;
        }
    }

    /**
     * A confirm dialog's button: the choice goes back to the caller as the result, and the
     * activity closes when finish is true.
     */
    public void handleDialogChoice(Activity activity, boolean positive, boolean finish) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CHOICE, positive);
        activity.setResult(positive ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        if (finish) {
            activity.finish();
        }
    }

    /** OK on the intro-cards dialog: the cards stay closed (the listener reset the timer). */
    public static void handleOk(StandardDialogActivity activity) {
        LOGGER.info("reintroduce cards dialog: ok", null);
        activity.setResult(Activity.RESULT_OK);
    }
}
