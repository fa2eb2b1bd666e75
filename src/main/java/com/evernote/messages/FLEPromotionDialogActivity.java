package com.evernote.messages;

import android.os.Bundle;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

/**
 * For a user who joined through a chat invitation: introduces the app's home (the first-launch
 * introduction) and, if they accept, opens home with the first-launch tutorial. Accepting marks
 * the promotion COMPLETE, closing it DISMISSED (MaterialDialogActivity.dismiss), so it is shown
 * until the user acts on it.
 */
public class FLEPromotionDialogActivity extends MaterialDialogActivity {

    /** Set when the chat screen opened the promotion. */
    public static final String EXTRA_LAUNCHED_FROM_CHAT = "EXTRA_LAUNCHED_FROM_CHAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean fromChat = getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_CHAT, false);
        Tracker.trackEvent("fle_promotion", "shown", fromChat ? "chat" : "other", null);
        setDialogTitle(R.string.home_page_introduction_hint);
        setMessage(R.string.platforms_description);
        setPositiveButton(R.string.next, v -> {
            Tracker.trackEvent("fle_promotion", "accepted", fromChat ? "chat" : "other", null);
            MessageManager.getInstance().setState(MessageTypes.CardCategory.FLE_PROMOTION, MessageTypes.CardState.COMPLETE);
            BaseAccount account = AppComponents.accountManager().getAccountFromIntent(getIntent());
            FirstLaunchTutorial.start(account != null ? account : AppComponents.accountManager().getCurrentAccount(), null);
            TaskHomeActivity.startTaskHome(this);
            finish();
        });
        setNegativeButton(R.string.cancel, v -> dismiss());
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return MessageTypes.CardCategory.FLE_PROMOTION;
    }
}
