/*
 * Builds the chat fragment's suggested thread list and, when a notebook is being shared, its
 * suggested people, writing the results straight into the fragment's fields. The database work
 * runs in run() itself; adapter changes are posted to the UI thread and skipped if the parent
 * fragment has exited. Suggestions favour threads that already hold the shared attachment, capped
 * at three, then topped up to five from the full thread list.
 */
package com.evernote.messaging;

import com.obnevio.evertask.R;

import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import types.ThreadItemType;

class SuggestedThreadsLoader implements Runnable {

    final MessageThreadChatFragment fragment;

    SuggestedThreadsLoader(MessageThreadChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final HashMap<Long, List<ParticipantInfo>> messagesByThread;
        // An empty name string is passed here, and the result feeds both the recipient suggestions
        // and the top-up below.
        fragment.threadsByName = fragment.getAccount().getMessageUtil().getThreadsByName("");

        if (fragment.recipientField != null) {
            fragment.recipientField.setSuggestions(fragment.threadsByName);
        }

        if(fragment.attachmentGuid != null) {
            fragment.suggestedThreads = fragment.getAccount().getMessageUtil().getThreadsByType(fragment.attachmentType.getValue(),
                    fragment.attachmentGuid);

            if(fragment.suggestedThreads != null) {
                if(fragment.suggestedThreads.size() > 3) {
                    //If we have more than 3 exact matches, we only keep the first 3.
                    fragment.suggestedThreads = fragment.suggestedThreads.subList(0,3);
                }
                //If we have less than 5, fill up with other threads that are not already suggested.
                ListIterator<ThreadInfo2> iter = fragment.threadsByName.listIterator();
                // Example: 4 attachment matches are cut to 3, then the first 2 listed threads
                // whose ids are not among them are added, giving 5; duplicates are compared by
                // threadId.
                while(iter.hasNext() && fragment.suggestedThreads.size() < 5) {
                    ThreadInfo2 currThread = iter.next();
                    boolean found = false;
                    for(ThreadInfo2 thread : fragment.suggestedThreads) {
                        if(thread.threadId == currThread.threadId) {
                            found = true;
                            break;
                        }
                    }

                    if(!found) {
                        fragment.suggestedThreads.add(currThread);
                    }
                }
            }
        }



        //Need to check again for suggestedThreads since it may have changed
        if (fragment.suggestedThreads == null) {
            // Reached when there is no attachment guid or the attachment lookup returned null; at
            // most the first 5 listed threads are used.
            if (fragment.threadsByName.size() > 5) {
                fragment.suggestedThreads = fragment.threadsByName.subList(0, 5); // Lets not get overwhelmed
            } else {
                fragment.suggestedThreads = fragment.threadsByName;
            }
        }

        // TODO: this could be expensive here - do it when the adapter is created if necessary
        if (fragment.suggestedAdapter == null && fragment.suggestedThreads != null) {
            // Message previews are fetched only when the adapter is about to be created; an
            // existing adapter gets new items without them.
            ArrayList<Long> threadIds = new ArrayList<>(fragment.suggestedThreads.size());

            for (ThreadInfo2 tdi : fragment.suggestedThreads) {
                threadIds.add(tdi.threadId);
            }
            messagesByThread = fragment.getAccount().getMessageUtil().getMessagesByThreadIds(threadIds);
        } else {
            messagesByThread = null;
        }
        //The threads are loaded, so refresh the notifications
        MessageManager.getInstance().showNotification(fragment.getAccount(), MessageTypes.NotificationType.NEW_CHAT_MESSAGE);

        fragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The fragment may be gone by the time this posted block runs, in which case
                // nothing is touched.
                if (fragment.isParentFragmentExited()) {
                    return;
                }

                if (fragment.suggestedAdapter == null) {
                    fragment.suggestedAdapter = new MessageThreadListAdapter(fragment.activity,
                            fragment.getAccount(), fragment.suggestedThreads, fragment.mActivity.getResources().getString(R.string.suggested_chats), false);
                    fragment.suggestedAdapter.setMessagesByThread(messagesByThread);
                    // Position 0 puts suggested threads first in the merged list; people
                    // suggestions go to position 1.
                    fragment.mergeAdapter.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", fragment.suggestedAdapter);
                } else {
                    fragment.suggestedAdapter.setItems(fragment.suggestedThreads, false, true);
                }

                if(fragment.attachmentType == messages.AttachmentType.NOTEBOOK || fragment.attachmentNotebookGuid != null) {
                    //We are sharing a notebook, so people can be suggested as well.
                    if(fragment.suggestedThreads == null || fragment.suggestedThreads.size() < 5) {
                        //We need more suggestions let's show some people for this notebook.
                        if(fragment.suggestedPeopleAdapter == null) {
                            fragment.suggestedPeopleAdapter = new MessageThreadListFragment.SuggestedPeopleAdapter(fragment.activity);
                            fragment.mergeAdapter.addAdapter(1, "SUGGESTED_PEOPLE_ADAPTER", fragment.suggestedPeopleAdapter);
                        }
                        // When the attachment is not a notebook but has a notebook guid, such as a
                        // note inside a notebook, that notebook's guid is the people source;
                        // otherwise the attachment's own guid is used.
                        fragment.suggestedPeopleAdapter.setSource(fragment.attachmentType != messages.AttachmentType.NOTEBOOK && fragment.attachmentNotebookGuid != null ? fragment.attachmentNotebookGuid : fragment.attachmentGuid);
                    }
                }
                // Runs on every path past the exit check, after any adapter change.
                fragment.updateEmptyState();
            }
        });
    }

}
