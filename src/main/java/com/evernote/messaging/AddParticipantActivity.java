package com.evernote.messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.BaseAccount;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger2;

/**
 * "Add people" of a Work Chat thread, started for result (request 1) by
 * {@link MessageThreadChatFragment} with the extras "ExtraThreadId" and "EXTRA_PARTICIPANTS_COUNT".
 * The user picks people in a recipient field; "done" returns {@link Activity#RESULT_OK} with the
 * picked people who are not yet in the thread as the parcelable list "participants_added", which
 * {@link MessageThreadFragment} applies (through {@link PendingParticipantsUpdate}).
 */
public class AddParticipantActivity extends EvernoteFragmentActivity {

    private static final Logger2 logger = Logger2.forClass(AddParticipantActivity.class);

    private RecipientField recipientField;

    @Override
    public String getGAName() {
        return "AddParticipantActivity";
    }

    /** The screen is its own layout; no fragment. */
    @Override
    public EvernoteFragment createFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipientField = (RecipientField) findViewById(R.id.recipient_field);
        recipientField.setMode(RecipientField.Mode.MESSAGE);
        recipientField.setActivityInterface(new RecipientField.ActivityInterface() {
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientField.commitTypedText();
                ArrayList<RecipientItem> added = newParticipants(recipientField.getRecipients());
                if (added.isEmpty()) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("participants_added", added));
                }
                finish();
            }
        });
    }

    /** The picked people minus those already in the thread (same contact id and type). */
    private ArrayList<RecipientItem> newParticipants(List<RecipientItem> picked) {
        ArrayList<RecipientItem> out = new ArrayList<>();
        if (picked == null) {
            return out;
        }
        Set<String> inThread = new HashSet<>();
        long threadId = getIntent() == null ? -1 : getIntent().getLongExtra("ExtraThreadId", -1);
        if (threadId > 0) {
            try {
                BaseAccount account = AppComponents.accountManager().getAccountOrDefaultFromIntent(getIntent());
                for (ThreadRecipient participant : account.messageStore().getThreadRecipients(this, threadId)) {
                    if (participant.user != null) {
                        inThread.add(participant.user.getId() + "/" + participant.user.getType());
                    }
                }
            } catch (Exception e) {
                logger.error("AddParticipantActivity: couldn't load the participants of thread " + threadId, e);
            }
        }
        for (RecipientItem item : picked) {
            if (!inThread.contains(item.mContactId + "/" + item.mContactType)) {
                out.add(item);
            }
        }
        return out;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_participant_activity;
    }
}
