/*
 * Caches, per account user id, the thread summaries last read for that account and sets static
 * flags that say whether the latest refresh found new or changed threads. All state is static and
 * shared by every account, and refresh is synchronized on the class.
 */
package com.evernote.messaging;

import android.util.LongSparseArray;

import com.evernote.client.BaseAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the list of message threads per account and
 * whether there is anything new or changed.
 */
public class MessageGroupTracker {

    public static LongSparseArray<List<MessageUtil.OutboundMessage>> groupsByAccount = new LongSparseArray<>();
    public static boolean hasNewGroups = false;
    public static boolean hasChangedGroups = false;

    // indicates if the first check has been done
    public static boolean loaded = false;

    public synchronized static void refresh(BaseAccount account) {
        // Creating the list first means the get calls below never return null for this user.
        if(groupsByAccount.indexOfKey(account.getUserId()) < 0){
            groupsByAccount.put(account.getUserId(), new ArrayList<MessageUtil.OutboundMessage>());
        }
        loaded = true;
        List<MessageUtil.OutboundMessage> messages = account.getMessageUtil().getThreadSummaries();
        if (messages == null || messages.isEmpty()) {
            hasChangedGroups = !groupsByAccount.get(account.getUserId()).isEmpty();
            hasNewGroups = false;
            groupsByAccount.get(account.getUserId()).clear();
        } else {
            // Nothing in this branch clears hasNewGroups, so only an empty result resets it.
            if (!groupsByAccount.get(account.getUserId()).containsAll(messages)) {
                hasNewGroups = true;
            }
            if (messages.size() != groupsByAccount.get(account.getUserId()).size()) {
                hasChangedGroups = true;
            } else {
                // Equal sizes with different members still count as a change, e.g. cached {A, B}
                // against new {A, C}.
                hasChangedGroups = !(messages.containsAll(groupsByAccount.get(account.getUserId())) && groupsByAccount.get(account.getUserId()).containsAll(messages));
            }
            groupsByAccount.get(account.getUserId()).clear();
            groupsByAccount.get(account.getUserId()).addAll(messages);
        }
    }
}
