/*
 * Builds and launches intents for new notes, the tier carousel, LinkedIn authorization and card
 * scanning, each tied to the account that the calling activity was started for. Every launching
 * method first resolves that account from the activity's intent, falling back to the active or
 * default account. It then builds the target intent, attaches the account where needed, and starts
 * the activity only after a DisplayUtils login check returns true. The card-scan method only
 * builds an intent and leaves starting it to the caller.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.ServiceLevel;

import logging.Logger2;
import com.evernote.cardscan.MagicCardscanActivity;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.LinkedInAuthActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;

import intents.IntentAction;
import navigation.Injector2;

/**
 * Provides intent based navigation across the application.
 */
public class IntentNavigator implements Injector2 {

    private static final Logger2 LOGGER = Logger2.getLogger(IntentNavigator.class);

    /**
     * When the current process is a forked one, the account manager is reset before any lookup. If
     * no account comes from the intent, the active or default account is returned instead.
     */
    @NonNull
    private BaseAccount resolveAccount(@Nullable final Intent intent) {
        final boolean forked = CrashReporter.getAppStartComponent().getCurrentProcess().getForked();
        final AccountManager accountManager = AppComponents.accountManager();
        if (forked) {
            accountManager.reset();
        }
        BaseAccount baseAccount = accountManager.getAccountFromIntent(intent);
        if (baseAccount == null) {
            baseAccount = accountManager.getActiveAccountOrDefault();
        }
        return baseAccount;
    }

    @NonNull
    public Intent createMagicCardscanIntent(@NonNull Context context) {
        return new Intent(context, MagicCardscanActivity.class);
    }

    /**
     * The account is resolved before the login check, and the request code is handed back to the
     * activity's onActivityResult when the auth activity finishes.
     */
    public void startLinkedInAuthForResult(@NonNull Activity activity, int requestCode) {
        final BaseAccount account = resolveAccount(activity.getIntent());
        if (DisplayUtils.ensureLoggedIn(activity, 0, false, null, true)) {
            activity.startActivityForResult(LinkedInAuthActivity.createIntent(account), requestCode);
        }
    }

    public void startNewNote(@NonNull Activity activity, @Nullable Bundle extras) {
        final BaseAccount account = resolveAccount(activity.getIntent());

        Intent newNoteIntent = new Intent(activity, NewNoteAloneActivity.class);

        if (extras != null) {
            newNoteIntent.putExtras(extras);
        }

        // Only add the notebook guid if one wasn't passed in the extras
        String noteBookGuid = IntentAction.from(newNoteIntent).getNotebookGuid();
        // A null or empty guid from the extras means none was given, so the account's default
        // notebook is used instead.
        if (TextUtils.isEmpty(noteBookGuid)) {
            noteBookGuid = account.getInfo().getDefaultNotebook();

            // need to add the linked notebook string and not the default notebook string
            if (account.getInfo().isBusinessUser()) {
                newNoteIntent.putExtra("LINKED_NOTEBOOK_GUID", noteBookGuid);
            } else {
                newNoteIntent.putExtra("NOTEBOOK_GUID", noteBookGuid);
            }
        }

        // The new-note intent is passed to the login check before the account extra has been added
        // to it.
        boolean loggedIn = DisplayUtils.ensureLoggedIn(activity, -1, false, newNoteIntent, false);
        LOGGER.debug("Starting new note activity, user logged in " + loggedIn, null);

        if (loggedIn) {
            // The account extra is added only after the login check passes, so the note editor
            // opens under the account resolved above.
            AppComponents.accountManager().addAccountExtraToIntent(newNoteIntent, account);
            activity.startActivity(newNoteIntent);
        }
    }

    /**
     * The context string is forwarded to the carousel launch intent with PREMIUM as the target
     * level. The China-region flag picks both the component class and the helper that highlights
     * the business-card scan feature, so the two choices must stay in step. For example, a
     * China-region account gets NewTierCarouselActivity's opaque activity and its
     * addHighlightedFeature.
     */
    public void startTierCarousel(@NonNull Activity activity, @NonNull String context) {
        final BaseAccount account = resolveAccount(activity.getIntent());

        Intent intent = TierCarouselActivity.createLaunchIntent(account, activity, true, ServiceLevel.PREMIUM, context);
        // setComponent replaces whatever class createLaunchIntent targeted and keeps the extras
        // already on the intent.
        intent.setComponent(new ComponentName(activity, account.getInfo().isChinaRegion()
                ? NewTierCarouselActivity.TierCarouselOpaqueActivity.class
                : TierCarouselActivity.TierCarouselOpaqueActivity.class));

        if (account.getInfo().isChinaRegion()) {
            NewTierCarouselActivity.addHighlightedFeature(intent, "SCAN_BIZ_CARDS");
        } else {
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SCAN_BIZ_CARDS");
        }

        AppComponents.accountManager().addAccountExtraToIntent(intent, account);

        // Unlike in startNewNote, the account extra is added before this login check, so the
        // intent handed to it already carries the account.
        if (DisplayUtils.ensureLoggedInFor(activity, 0, false, intent)) {
            activity.startActivity(intent);
        }
    }
}
