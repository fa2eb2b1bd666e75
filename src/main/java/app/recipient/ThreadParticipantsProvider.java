/*
 * Suggests recipients from the people in message threads that match a query. fetch does the lookup
 * on a background task in three steps: it finds the matching threads, loads the participants of
 * all of them in one call, and turns each distinct participant name into a RecipientItem. Names
 * equal to the query are skipped. The finished list goes back to the callback through the task's
 * completion handler. isDuplicate and isSuggested both return false for every item.
 */
package app.recipient;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.auth.ContactType;
import app.callback.RecipientCallback;
import app.recipient2.RecipientAdapter;

import logging.Logger2;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.ParticipantInfo;
import com.evernote.messaging.ThreadInfo2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Queries message threads and their participants, and maps the fields into RecipientItems
 */
public class ThreadParticipantsProvider implements RecipientProvider
{
    protected static final Logger2 LOGGER = new Logger2(ThreadParticipantsProvider.class.getSimpleName(), null);

    @Override
    public String getName() {
        return ProviderType.ThreadParticipants.name();
    }

    @Override
    public boolean isDuplicate(RecipientItem item, RecipientField.Mode mode) {
        return false;
    }

    @Override
    public boolean isSuggested(RecipientItem item) {
        return false;
    }

    @Override
    public void fetch(final Context context, final BaseAccount account, final String query, final RecipientCallback callback ) {
        // Runs on AsyncTask's shared thread pool rather than the serial default executor, so
        // several providers can fetch at the same time.
        new GenericAsyncTask<>(new Task() {

            @Override
            public Object compute() throws Exception {
                // Start time for the elapsed-time debug line written after the loop.
                long timePointStart = System.currentTimeMillis();

                List<RecipientItem> recipients;

                List<ThreadInfo2> threads = account.getMessagingStore().findThreads(query);
                // A null store result ends the task early with an immutable empty list. Because no
                // exception is raised, onFailure passes that empty list on to the callback.
                if (threads == null) {
                    LOGGER.warn("fetchSuggestionsFor/doInBackground - threads is null; returning empty list", null);
                    return Collections.emptyList();
                }

                // Ids are gathered first so that participants for every thread come from a single
                // getParticipants call.
                ArrayList<Long> threadIds = new ArrayList<>(threads.size());
                for (ThreadInfo2 thread : threads) {
                    threadIds.add(thread.threadId);
                }

                HashMap<Long, List<ParticipantInfo>> threadMap = account.getMessagingStore().getParticipants(threadIds);
                if (threadMap == null) {
                    LOGGER.warn("fetchSuggestionsFor/doInBackground - participantMap is null; returning empty list", null);
                    return Collections.emptyList();
                }

                recipients = new ArrayList<>();

                // Follows HashMap order, so the order of threads in the result is unspecified. A
                // person who appears in several threads is merged by the name check below.
                for (List<ParticipantInfo> participants : threadMap.values()) {
                    for (ParticipantInfo participant : participants) {
                        // A participant with no name falls back to its contact id. The participant
                        // object itself is changed, so later reads see the id as its name.
                        if (TextUtils.isEmpty(participant.name)) {
                            participant.name = participant.contactId;
                        }

                        // The match ignores case: the query "Ann" drops a participant named "ann"
                        // but keeps "Anna".
                        if (!participant.name.equalsIgnoreCase(query)) {
                            boolean exists = false;

                            String name = participant.name;

                            // skip names that were already added
                            for (RecipientItem ri : recipients) {
                                // Case-insensitive, so "Bob" and "BOB" give one item, and the
                                // first one seen is kept.
                                if (ri.mName.equalsIgnoreCase(name)) {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists) {

                                RecipientItem ri = new RecipientItem(
                                        ThreadParticipantsProvider.this,
                                        participant.name,
                                        participant.contactId,
                                        ContactType.findByValue(participant.typeValue)
                                );
                                ri.mPhotoUrl = participant.displayName;
                                recipients.add(ri);
                            }
                        }
                    }
                }

                long timePointEnd = System.currentTimeMillis();

                long timeDiff = timePointEnd - timePointStart;

                LOGGER.debug("Time to query ThreadParticipantsProvider=" + timeDiff, null);

                return recipients;
            }

            // Both outcomes arrive here. An exception is only logged; otherwise a non-null list
            // goes to the callback, which is cast to RecipientAdapter.
            @Override
            public void onFailure(Exception exception, Object result) {
                final List<RecipientItem> recipients = (List<RecipientItem>) result;

                if(exception != null) {
                    LOGGER.debug("ThreadParticipantsProvider errored:", exception);
                }else if (recipients != null) {
                    ((RecipientAdapter) callback).onRecipientsFetched(ThreadParticipantsProvider.this, query, recipients);
                }
            }

            @Override
            public void onStart() {
            }

        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
