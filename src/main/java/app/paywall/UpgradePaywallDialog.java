/*
 * Builds a dialog titled with the note history string and its description. The positive button
 * logs a tracking event carrying the note guid, then starts the tier-carousel intent for Premium.
 * The negative button has no listener.
 */
package app.paywall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import app.util4.ExceptionUtils;

/**
 * Offers the upgrade when a plan without note history asks for a note's versions (note info
 * screen): the explanation, and a button that opens the tier carousel at Premium.
 */
public class UpgradePaywallDialog extends AlertDialog {

    public UpgradePaywallDialog(final Context context, final String noteGuid, final BaseAccount account) {
        super(context);
        setTitle(R.string.note_history);
        setMessage(context.getString(R.string.note_history_desc));
        setButton(BUTTON_POSITIVE, context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tracker.trackEvent("RTE", "click_noteversion_upgrade", "note_id=" + noteGuid, 0L);
                // The Activity is passed only when the context is one; otherwise null is given and
                // the intent is started from the plain context.
                Intent intent = ExceptionUtils.launchTierCarousel(account,
                        context instanceof Activity ? (Activity) context : null, ServiceLevel.PREMIUM, "note_history");
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or Android throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
