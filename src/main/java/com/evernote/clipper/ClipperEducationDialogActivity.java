/*
 * Shows a dialog about the web clipper and offers a static way to open the clipper web page in a
 * browser. onCreate dismisses the dialog at once if the app is still visible. It then sets the OK
 * button and the root backdrop to finish it, while the dialog body swallows clicks.
 * launchLearnMore builds the page intent from the account's web prefix. Once the browser has
 * started, it sets the ready flag and grants a pin-lock grace period.
 */
package com.evernote.clipper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

public class ClipperEducationDialogActivity extends LockableActivity
{
    protected static final logging.Logger2 LOG = logging.Logger2.create(ClipperEducationDialogActivity.class);

    /**
     * Returns null when the account is not valid; otherwise returns a VIEW intent for the
     * account's web prefix plus the fixed Android clipper path.
     */
    public static Intent getClipperWebPageIntent(@NonNull BaseAccount account) {
        LOG.debug("getLaunchWebBrowserIntent - using getClipperWebPageIntent", null);
        Intent intent = null;
        if(account.isValid()) {
            String webClipperUrl = account.getInfo().getWebPrefixUrl() + "/webclipper/android/?hide=true";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webClipperUrl));
        }
        else
        {
            LOG.warn("Clipper upsell, Learn more action - accountInfo is null!", null);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so the layout setup below still runs.
        if(AppComponents.visibility().isVisible())
        {
            LOG.debug("Evernote is still visible, maybe the user backed out really quickly, let's finish this dialog", null);
            finish();
        }

        setContentView(R.layout.clipper_education_dialog);

        // Add the listener that dismisses the activity when the user clicks "OK"
        View buttonDismiss = findViewById(R.id.ok_button);
        if(buttonDismiss != null) {
            buttonDismiss.setOnClickListener(new ActivityFinishListener(this));
        }

        // Do the same for the root view
        View parentView = findViewById(R.id.root);
        if(parentView != null) {
            parentView.setOnClickListener(new ActivityFinishListener(this));
        }

        // Consume clicks on the dialog so that they don't pass through to the underlying parent view
        findViewById(R.id.date_picker_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }

    /**
     * Finishes this dialog when the menu key is released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                finish();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean isPinLockable() {
        // Returning false tells the LockableActivity base that this screen is not pin-lockable.
        return false;
    }

    public static void launchLearnMore(Context context, @NonNull BaseAccount account) {
        try {
            Intent defaultWebBrowserIntent = getClipperWebPageIntent(account);
            // A null intent, from an invalid account, means nothing is launched and no flags
            // change.
            if (defaultWebBrowserIntent != null) {
                context.startActivity(defaultWebBrowserIntent);
                // These run only after startActivity returns, so a missing browser skips both.
                Evernote.isReady = true;
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CLIPPER_EDUCATION);
            }
        } catch (ActivityNotFoundException e) {
            LOG.error("Failed to launch default browser", e);
        }
    }
}
