/*
 * Suggests existing message threads while the user types a recipient query, ranked by how each
 * thread matches. filter loads every thread and each thread's participants on first use and tracks
 * the recipients already chosen. filterThreads then scores the threads and leaves the outcome in
 * the pending fields. updateResults must follow to move that outcome into displayedResults and the
 * list, which getItem and getView read. Results are cached per lowercased query so a longer query
 * rescans only an earlier prefix's matches. Rows whose thread data is not cached yet are filled in
 * by an asynchronous load.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.recipient.ProviderType;
import logging.Logger2;
import app.recipient2.RecipientFilterAdapter;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.AvatarsGroupLayout;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.util.AppComponents;
import com.evernote.util.StringUtils;
import com.obnevio.evertask.R;
import app.auth.Contact2;
import app.auth.ContactType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipientAutocompleteAdapter extends MessageThreadListAdapter implements RecipientFilterAdapter {

    private static final Logger2 logger;
    /**
     * Gates only the extra log line written when a row needs its thread data fetched.
     */
    private static final boolean traceEnabled = AppComponents.features().isEnabled();
    /**
     * Recipients the user has already chosen; a thread is suggested only if it contains all of
     * them. When filter sees a different list, this is replaced rather than edited.
     */
    private List<RecipientItem> selectedRecipients;
    /**
     * The latest query in lower case, used to highlight matches while binding rows; null when
     * filter got a null query.
     */
    private String lowerCaseQuery;
    /**
     * Every thread, searched when no cached query is a prefix of the new one. It is loaded by
     * filter or set once through setAllThreads.
     */
    private List<ThreadInfo2> allThreads;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ranked threads and suggestions per lowercased query. Cleared whenever the selected
     * recipients change, since every cached result depends on them.
     */
    private Map<String, FilterCacheEntry> filterCache;
    /**
     * Participants with this user id are skipped during matching, so the user's own name or
     * address never produces a match.
     */
    private int currentUserId;
    /**
     * Written by filterThreads and taken, then set to null, by updateResults; nothing reaches the
     * screen before that hand-off.
     */
    protected List<ThreadInfo2> pendingFilteredThreads;
    private Map<ThreadInfo2, Suggestion> pendingFilterResults;
    /**
     * The suggestions currently shown, keyed by thread; getItem and bindThreadItem skip any thread
     * missing here.
     */
    protected Map<ThreadInfo2, Suggestion> displayedResults;
    private boolean hideSubText;
    /**
     * Resolved names of participants that have no stored name, keyed by contact id and type value,
     * so each is looked up once per adapter.
     */
    private Map<Pair<String, Integer>, String> unknownUserNames = new HashMap<>();
    /**
     * Caps getCount; Integer.MAX_VALUE means no cap.
     */
    private int maxCount = Integer.MAX_VALUE;
    private int highlightColor;

    public RecipientAutocompleteAdapter(Context context, BaseAccount account,
                                        Set<Integer> typeFilter) {
        super(context, account, null, null);
        selectedRecipients = new ArrayList<>();
        filterCache = new HashMap<>();
        displayedResults = new HashMap<>();
        currentUserId = this.account.getUserId();
        // Turns off the base adapter's item styling, unread display and attachment loading for
        // suggestion rows.
        styleItems = false;
        showUnread = false;
        loadAttachments = false;
        
        highlightColor = context.getResources().getColor(R.color.new_evernote_green);
    }

    /**
     * Appends a RecipientItem from the Identities provider for the recipient's contact and skips a
     * recipient whose contact is null. For EVERNOTE contacts the contact id is parsed as the user
     * id, so a non-numeric id throws NumberFormatException.
     */
    private void addRecipientTo(List<RecipientItem> items, ThreadRecipient user) {
        Contact2 contact = user.user;
        if (contact != null) {
            RecipientItem item = new RecipientItem(
                    ProviderType.Identities.getProvider(),
                    contact.getName(),
                    contact.getId(),
                    contact.getType());
            if (contact.getType() == ContactType.EVERNOTE) {
                item.mUserId = Integer.parseInt(contact.getId());
            }
            item.mPhotoUrl = contact.getPhotoUrl();
            items.add(item);
        }
    }

    private Suggestion buildSuggestion(ThreadInfo2 thread, ParticipantInfo preferred, List<ParticipantInfo> participants) {
        Suggestion suggestion = new Suggestion();

        // Reserves one slot less when a preferred participant is given, since that participant
        // becomes primaryRecipient instead.
        int capacity = preferred == null ? participants.size() : participants.size() - 1;
        suggestion.recipients = new ArrayList<>(capacity);

        // Recipients are computed from the participants once per thread and kept in
        // participantsByThread. A null result is treated as an empty list and is not stored, so it
        // is computed again next time.
        List<ThreadRecipient> recipients = participantsByThread.get(thread.threadId);
        if (recipients == null) {
            recipients = account.getMessageUtil().getRecipients(participants);
            if (recipients != null) {
                participantsByThread.put(thread.threadId, recipients);
            } else {
                recipients = Collections.emptyList();
            }
        }

        // With no preferred participant (a thread-name match), all recipients are listed and text
        // stays null. Otherwise text becomes that participant's name, and the recipient with the
        // same contact id and type value is pulled out as primaryRecipient.
        if (preferred == null) {
            suggestion.recipients.addAll(recipients);
        } else {
            fillThreadName(suggestion, preferred);
            for (ThreadRecipient user : recipients) {
                if (user.user.getId() != null && user.user.getId().equals(preferred.contactId) &&
                        user.user.getType().getValue() == preferred.typeValue) {
                    suggestion.primaryRecipient = user;
                } else {
                    suggestion.recipients.add(user);
                }
            }
        }

        return suggestion;
    }

    /**
     * Matches threads against the query, ranks them into three buckets and leaves the outcome in
     * the pending fields. The scan starts from the longest cached query that the new one begins
     * with. For example, with "jo" cached, "john" scans only the threads kept for "jo" instead of
     * allThreads. An exact cached hit is reused with no scan, and each new result is cached under
     * the lowercased query.
     */
    private void filterThreads(String query) {
        long start = System.currentTimeMillis();
        String lowerCaseQuery = query.toLowerCase();
        String cachedQuery = null;
        int cachedLength = 0;
        // Longest cached query that the new query starts with
        for (String key : filterCache.keySet()) {
            if (lowerCaseQuery.startsWith(key) && key.length() > cachedLength) {
                cachedQuery = key;
                cachedLength = key.length();
            }
        }

        FilterCacheEntry cacheEntry = cachedQuery == null ? null : filterCache.get(cachedQuery);
        List<ThreadInfo2> searchList = new ArrayList<>(cacheEntry == null ? allThreads : cacheEntry.threads);

        List<ThreadInfo2> filteredThreads;
        HashMap<ThreadInfo2, Suggestion> filteredResults;
        if (cachedQuery != null && cachedQuery.equalsIgnoreCase(lowerCaseQuery)) {
            filteredThreads = cacheEntry.threads;
            filteredResults = cacheEntry.results;
        } else {
            filteredResults = new HashMap<>();
            List<ThreadInfo2> singularMatches = new ArrayList<>();
            List<ThreadInfo2> nameMatches = new ArrayList<>();
            List<ThreadInfo2> nameDomainMatches = new ArrayList<>();
            int emailType = ContactType.EMAIL.getValue();
            for (ThreadInfo2 thread : searchList) {
                List<ParticipantInfo> participants = messagesByThread.get(thread.threadId);
                // Threads whose participants were not loaded cannot be matched and are skipped.
                if (participants == null) {
                    continue;
                }
                Suggestion suggestion = null;
                String origThreadName = thread.name;
                String currentThreadName = origThreadName;
                // With nothing selected, every thread qualifies. Otherwise containsAllRecipients
                // runs at the first match, and its answer holds for the rest of this thread.
                boolean containsRecipients = selectedRecipients.isEmpty();
                int threadNamePos = -1;
                boolean emailMatch = false;
                if (!TextUtils.isEmpty(thread.name)) { // Match thread name
                    int pos = StringUtils.indexOfIgnoreCase(currentThreadName, lowerCaseQuery);
                    if (pos != -1) {
                        if (!containsRecipients) {
                            containsRecipients = containsAllRecipients(participants);
                            if (!containsRecipients) {
                                continue;
                            }
                        }

                        threadNamePos = pos;
                        suggestion = buildSuggestion(thread, null, participants);
                        // A name match at position 0 puts the thread straight into nameMatches and
                        // skips the participant scan. A match after whitespace keeps its position
                        // for nameDomainMatches. A match inside a word resets the position to -1,
                        // so that thread ranks only if a participant also matches at a word start
                        // or by e-mail.
                        if (pos == 0) { // Matched at start
                            nameMatches.add(thread);
                            filteredResults.put(thread, suggestion);
                            continue;
                        } else if (pos > 0 && StringUtils.isWhitespaceAt(currentThreadName, pos - 1)) { // matched at break
                            filteredResults.put(thread, suggestion);
                        } else { // Matched inside a word
                            threadNamePos = -1;
                        }
                    }
                }

                for (ParticipantInfo participant : participants) {
                    if (participant.userId == currentUserId) {
                        continue;
                    }
                    String userName = !TextUtils.isEmpty(participant.name) ? participant.name : "";
                    // Only e-mail type participants have their contact id used as an address; the
                    // others get an empty string and cannot match by e-mail.
                    String userEmail = participant.typeValue == emailType ? participant.contactId : "";
                    int pos = StringUtils.indexOfIgnoreCase(userName, lowerCaseQuery);

                    if (pos == -1) {
                        // Fall back to matching the start of the e-mail address
                        int length = lowerCaseQuery.length();
                        // A participant whose name lacks the query matches only when the address
                        // starts with it: "ann" matches an address beginning "anna" but not one
                        // beginning "joann". An e-mail match leaves pos at -1, so it never records
                        // a position and never ends the loop.
                        boolean participantEmailMatch = !TextUtils.isEmpty(userEmail) && length != 0
                                && StringUtils.regionMatchesIgnoreCase(userEmail, 0, lowerCaseQuery, 0, length);
                        if (!participantEmailMatch) {
                            continue;
                        }
                        emailMatch = true;
                    }

                    if (!containsRecipients) {
                        containsRecipients = containsAllRecipients(participants);
                        if (!containsRecipients) {
                            // The suggestion is still null here, since a thread-name match would
                            // already have checked the recipients, so the thread is dropped.
                            break;
                        }
                    }
                    // Only a match at the start of the name or after whitespace records a
                    // position. A mid-word match still yields a suggestion but gives no rank of
                    // its own.
                    if (pos == 0 || pos > 0 && StringUtils.isWhitespaceAt(userName, pos - 1)) {
                        threadNamePos = pos;
                    }

                    // Each later matching participant replaces the suggestion. Without a
                    // start-of-name match, the last matching participant becomes the row's text.
                    suggestion = buildSuggestion(thread, participant, participants);
                    filteredResults.put(thread, suggestion);

                    if (pos == 0) {
                        // If matched start of name, consider this a match and go to next thread
                        break;
                    }
                }

                // emailMatch is true when any participant examined matched by e-mail.
                if (suggestion != null) {
                    // Start-of-name and e-mail prefix matches rank highest, with one-participant
                    // threads placed ahead of all others; a match after whitespace ranks last.
                    // Threads that have a suggestion but no recorded position stay in
                    // filteredResults but are left out of the list.
                    if (threadNamePos == 0 || emailMatch) {
                        if (participants.size() == 1) { //  Singular user, should always be at top.
                            singularMatches.add(thread);
                        } else {
                            nameMatches.add(thread);
                        }
                    } else if (threadNamePos != -1) {
                        nameDomainMatches.add(thread);
                    }
                }

            }
            // Bucket order sets the display order: singular, then name, then name-domain matches,
            // each in scan order.
            int count = singularMatches.size() + nameMatches.size() + nameDomainMatches.size();
            filteredThreads = new ArrayList<>(count);
            filteredThreads.addAll(singularMatches);
            filteredThreads.addAll(nameMatches);
            filteredThreads.addAll(nameDomainMatches);
            filterCache.put(lowerCaseQuery, new FilterCacheEntry(filteredThreads, filteredResults));
        }

        logger.info("Time to filter: " + (System.currentTimeMillis() - start) + "ms", null);

        // Only the pending fields change here; updateResults publishes them.
        pendingFilterResults = filteredResults;
        pendingFilteredThreads = filteredThreads;
    }

    /**
     * Sets the suggestion text to the participant's name. An empty name is resolved through
     * ContactNameUtil, with the unknown-user string as fallback, and memoized in unknownUserNames.
     * The name is written back into the ParticipantInfo, which comes from messagesByThread, so
     * later queries also match against the resolved name.
     */
    private void fillThreadName(Suggestion suggestion, ParticipantInfo userInfo) {
        String displayName = userInfo.name;
        if (TextUtils.isEmpty(displayName)) {
            Pair<String, Integer> key = new Pair<>(userInfo.contactId, userInfo.typeValue);
            displayName = unknownUserNames.get(key);
            if (displayName == null) {
                ContactNameUtil.SearchQuery searchQuery = new ContactNameUtil.SearchQuery();
                searchQuery.userId = userInfo.contactId;
                searchQuery.contactType = ContactType.findByValue(userInfo.typeValue);
                ContactNameUtil contactNameUtil = account.getContactNameUtil();
                String defaultString = context.getString(R.string.unknown_evernote_user);
                displayName = contactNameUtil.getDisplayName(searchQuery, defaultString);
                unknownUserNames.put(key, displayName);
            }
        }

        userInfo.name = displayName;
        suggestion.text = displayName;
    }

    /**
     * Counts the selected recipients found among the participants. It matches on user id when the
     * recipient has a positive one, and on contact type and id otherwise. Returns true only when
     * every selected recipient is found, so an empty selection gives true.
     */
    private boolean containsAllRecipients(List<ParticipantInfo> participants) {
        boolean containsRecipients = false;
        int included = 0;
        for (RecipientItem recipient : selectedRecipients) {
            for (ParticipantInfo participant : participants) {
                boolean match = recipient.mUserId > 0 ? recipient.mUserId == participant.userId : recipient.mContactType.getValue() == participant.typeValue && recipient.mContactId.equals(participant.contactId);
                if (match) {
                    included++;
                    break;
                }
            }
        }
        if (included == selectedRecipients.size()) {
            containsRecipients = true;
        }
        return containsRecipients;
    }

    /**
     * Always returns true; any failure is logged instead of thrown.
     */
    @Override
    public boolean filter(String query, boolean canDisplayAll, List<RecipientItem> recipients) {
        try {
            // Threads and participants load only on first use: all threads through an empty
            // search, and participants whenever messagesByThread is empty. A failed participant
            // load is logged and leaves it empty, so filterThreads then skips every thread.
            if (allThreads == null) {
                allThreads = account.getMessageUtil().findThreads("");
            }

            if (messagesByThread.isEmpty()) {
                try {
                    messagesByThread = account.getMessageUtil().loadParticipants();
                } catch (Exception e) {
                    logger.error("Failed to get thread participants", e);
                }
            }

            lowerCaseQuery = query == null ? null : query.toLowerCase();
            boolean recipientsChanged = true;
            // A null recipients list keeps the current selection and cache. A list equal in size
            // and content counts as unchanged, and a ConcurrentModificationException while
            // comparing counts as a change.
            if (recipients != null) {
                try {
                    recipientsChanged = !(recipients.size() == selectedRecipients.size() && selectedRecipients.containsAll(recipients));
                } catch (ConcurrentModificationException ex) {
                    // treated as changed
                }
                if (recipientsChanged) {
                    selectedRecipients = new ArrayList<>(recipients);
                    // Cached results were computed for the old selection, so they are dropped.
                    filterCache.clear();
                }
            }

            // An empty query clears the list directly on the main looper instead of going through
            // the pending fields.
            if (TextUtils.isEmpty(query)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<ThreadInfo2> emptyList = Collections.emptyList();
                        setItems(emptyList, false, true);
                        displayedResults = Collections.emptyMap();
                    }
                });
            } else {
                filterThreads(query);
            }
        } catch (Throwable e) {
            logger.error("Couldn't load suggested threads for autocomplete", e);
        }
        return true;
    }

    /**
     * Moves the pending results into displayedResults and the pending list into the adapter. Each
     * is then set to null, so a repeated call changes nothing until the next filter.
     */
    @Override
    public void updateResults(boolean commitUpdates) {
        if (pendingFilterResults != null) {
            displayedResults = pendingFilterResults;
            pendingFilterResults = null;
        }

        if (pendingFilteredThreads != null) {
            setItems(pendingFilteredThreads, false, commitUpdates);
            pendingFilteredThreads = null;
        }
    }

    /**
     * Caps the row count at maxCount, e.g. 3 rows out of 10 matches when maxCount is 3.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        return maxCount < count ? maxCount : count;
    }

    /**
     * Returns a ThreadEntry for the thread at this position, or null when the base item is not a
     * thread or the thread has no displayed suggestion.
     */
    @Override
    public Object getItem(int i) {
        Object obj = super.getItem(i);
        if (!(obj instanceof ThreadInfo2)) {
            return null;
        }
        ThreadInfo2 thread = (ThreadInfo2) obj;
        Suggestion suggestion = displayedResults.get(thread);
        if (suggestion == null) {
            return null;
        }
        ThreadEntry entry = new ThreadEntry(thread);
        List<RecipientItem> recipients;
        if (suggestion.recipients == null) {
            recipients = new ArrayList<>(1);
            addRecipientTo(recipients, suggestion.primaryRecipient);
        } else {
            recipients = new ArrayList<>(suggestion.recipients.size() + 1);
            if (suggestion.primaryRecipient != null) {
                addRecipientTo(recipients, suggestion.primaryRecipient);
            }
            for (ThreadRecipient user : suggestion.recipients) {
                addRecipientTo(recipients, user);
            }
        }

        return entry;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        logger.info("getView: " + i, null);
        
        ViewHolder holder;
        // Reuses a recycled row only when its tag is a ViewHolder. The main text's CachedText tag
        // starts empty, so the first bind always sets text.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
            view = inflater.inflate(R.layout.message_recipient_thread_item, viewGroup, false);
            holder = new ViewHolder();
            holder.mainText = (TextView) view.findViewById(R.id.main_text);
            holder.mainText.setTag(new CachedText());
            holder.subText = (TextView) view.findViewById(R.id.sub_text);
            holder.namesView = view.findViewById(R.id.sub_text_names);
            holder.namesView.setMaxLines(2);
            holder.avatarsView = (AvatarsGroupLayout) view.findViewById(R.id.avatars);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ThreadInfo2 thread = items.get(i);
        if (thread == null) {
            return view;
        }

        // True when a recycled row now shows a different thread; only then does onClear hide its
        // stale content.
        final boolean viewMovement = holder.threadId != thread.threadId;
        holder.threadId = thread.threadId;

        boolean needToFetch = false;
        // Local threads without loaded content always fetch. Other threads bind at once when item
        // data, participants and a non-empty recipient list are all cached, and fetch otherwise.
        if (thread.local && !thread.contentLoaded) {
            needToFetch = true;
        } else {
            boolean cachedUser = false;
            ThreadItemData existingTitleData = itemDataByThread.get(thread.threadId);
            List<ParticipantInfo> participants = messagesByThread.get(thread.threadId);
            if (existingTitleData != null && participants != null) {
                List<ThreadRecipient> threadParticipants = participantsByThread.get(thread.threadId);
                if (threadParticipants != null && !threadParticipants.isEmpty()) {
                    bindThreadItem(holder, thread, itemDataByThread.get(thread.threadId));
                    cachedUser = true;
                }
            }
            needToFetch = !cachedUser;
        }
        if (needToFetch) {
            final ThreadKey key = new ThreadKey(thread.local, thread.threadId);
            java.util.Set<ThreadItemUpdater> registered = updatersByKey.get(key);
            // Updaters are grouped per thread key, and only the first registration starts a load;
            // later rows for the same thread register and wait for it.
            boolean needToLoad = registered == null || registered.isEmpty();
            final ViewHolder finalHolder = holder;
            ThreadItemUpdater updater = new ThreadItemUpdater() {
                @Override
                public void onClear() {
                    if (viewMovement && finalHolder.threadId == thread.threadId) {
                        finalHolder.mainText.setVisibility(View.INVISIBLE);
                        finalHolder.subText.setVisibility(View.INVISIBLE);
                        finalHolder.namesView.setVisibility(View.INVISIBLE);
                        finalHolder.avatarsView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoaded(ThreadItemData loadedData) {
                    // bindThreadItem ignores the data if the row has since been rebound to another
                    // thread.
                    bindThreadItem(finalHolder, thread, loadedData);
                }
            };
            
            addUpdater(key, updater);
            
            if (needToLoad) {
                if (traceEnabled) {
                    logger.info("needToFetch: " + thread.threadId, null);
                }
                new LoadThreadItemAsyncTask(thread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A load for this thread is already running; clear stale content until it finishes.
                updater.onClear();
            }
        }

        return view;
    }

    /**
     * Colors the first case-insensitive occurrence of the query: "note" in "Team Notes" spans
     * positions 5 to 9. Text without a match is returned unchanged.
     */
    protected CharSequence highlightMatch(CharSequence text, String query) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(query)) {
            int pos = StringUtils.indexOfIgnoreCase(text.toString(), query);
            if (pos != -1) {
                SpannableString spannable = new SpannableString(text);
                ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                spannable.setSpan(span, pos, pos + query.length(), 0);
                return spannable;
            }
        }
        return text;
    }

    /**
     * Fills a row from the loaded thread data and the displayed suggestion. Returns early if the
     * row now shows another thread, the data is null or the thread has no suggestion.
     */
    protected void bindThreadItem(ViewHolder holder, ThreadInfo2 thread, ThreadItemData threadData) {
        if (thread.threadId != holder.threadId) {
            return;
        }
        if (threadData == null) {
            return;
        }
        Suggestion displayResult = displayedResults.get(thread);
        if (displayResult == null) {
            return;
        }

        // A named thread shows its own name; an unnamed one shows the matched participant's name.
        CharSequence mainText = TextUtils.isEmpty(thread.name) ? displayResult.text : thread.name;
        String query = lowerCaseQuery;
        boolean highlighted = false;
        if (!TextUtils.isEmpty(mainText) && !TextUtils.isEmpty(query)) {
            // Setting the text is skipped when the row already shows this exact text highlighted
            // for this query. The tag is updated whenever the text is set.
            CachedText tag = (CachedText) holder.mainText.getTag();
            highlighted = query.equals(tag.query) && mainText.toString().equals(tag.text);
            if (!highlighted) {
                mainText = highlightMatch(mainText, query);
            }
        }
        
        holder.mainText.setVisibility(View.VISIBLE);
        if (!highlighted) {
            holder.mainText.setText(mainText);
            CachedText tag = (CachedText) holder.mainText.getTag();
            tag.text = mainText == null ? null : mainText.toString();
            tag.query = query;
        }
        if (displayResult.recipients != null) {
            // A named thread that matched a participant shows that participant's name plus a count
            // of the others; otherwise the names view lists the recipients.
            if (!TextUtils.isEmpty(thread.name) && !TextUtils.isEmpty(displayResult.text)) {
                bindNamesText(displayResult, holder, query);
            } else {
                if (!TextUtils.isEmpty(displayResult.text)) {
                    holder.namesView.setStartWithAndEnabled(displayResult.recipients.size() >= 1);
                } else {
                    holder.namesView.setStartWithAndEnabled(false);
                }
                holder.namesView.setMessageContacts(displayResult.recipients);
                holder.namesView.setVisibility(View.VISIBLE);
                holder.subText.setVisibility(View.GONE);
            }
        } else {
            if (hideSubText) {
                holder.subText.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(thread.name) && !TextUtils.isEmpty(displayResult.text)) {
                bindNamesText(displayResult, holder, query);
            } else {
                holder.subText.setText(null);
                holder.subText.setVisibility(View.VISIBLE);
            }
            holder.namesView.setVisibility(View.GONE);
        }

        holder.avatarsView.setVisibility(View.VISIBLE);
        holder.avatarsView.setAvatars(threadData.senderNames, false);
    }

    public List<ThreadInfo2> getAllThreads() {
        return allThreads;
    }

    /**
     * Takes a copy only when no thread list is loaded yet, and later calls are ignored. A list set
     * here also stops filter from loading its own.
     */
    public void setAllThreads(List<ThreadInfo2> allThreads) {
        if (this.allThreads == null) {
            this.allThreads = new ArrayList<>(allThreads);
        }
    }

    public void setHideSubText(boolean hideSubText) {
        this.hideSubText = hideSubText;
    }

    /**
     * Highlights the query in the participant name and appends the number of other recipients,
     * e.g. "Ann +2". With an empty name or query, the text is set plain.
     */
    protected void bindNamesText(Suggestion displayResult, ViewHolder holder, String query) {
        CharSequence finalText = displayResult.text;
        if (!TextUtils.isEmpty(finalText) && !TextUtils.isEmpty(query)) {
            finalText = highlightMatch(finalText, query);
            if (displayResult.recipients != null && !displayResult.recipients.isEmpty()) {
                finalText = new SpannableStringBuilder(finalText).append(" +").append(Integer.toString(displayResult.recipients.size()));
            }
        }

        holder.subText.setText(finalText);
        holder.subText.setVisibility(View.VISIBLE);
        holder.namesView.setVisibility(View.GONE);
    }

    /**
     * A negative value removes the cap; 0 hides every row.
     */
    public void setMaxCount(int maxCount) {
        if (maxCount < 0) {
            this.maxCount = Integer.MAX_VALUE;
        } else {
            this.maxCount = maxCount;
        }
    }

    private static class ViewHolder {
        public TextView mainText;
        public TextView subText;
        public ThreadUserInfoView namesView;
        public AvatarsGroupLayout avatarsView;
        /**
         * The thread last bound to this row, compared against async results so a recycled row
         * keeps only its own thread's data.
         */
        public long threadId;
    }

    /**
     * The last text and query set on the main text view, kept as that view's tag.
     */
    private static class CachedText {
        String text;
        String query;
    }

    public static class ThreadEntry {
        public ThreadInfo2 thread;

        public ThreadEntry(ThreadInfo2 thread) {
            this.thread = thread;
        }
    }

    static {
        logger = new Logger2(RecipientAutocompleteAdapter.class.getSimpleName(), null);
    }

    /**
     * One thread's row in the suggestions: the text shown, the participant the query matched
     * (null when the thread matched by name) and the thread's other recipients.
     */
    static class Suggestion {
        String text;
        ThreadRecipient primaryRecipient;
        List<ThreadRecipient> recipients;
    }

    /**
     * threads is the ranked list shown for a query; results has a suggestion for every matched
     * thread, including ones left out of that list.
     */
    private static class FilterCacheEntry {
        List<ThreadInfo2> threads;
        HashMap<ThreadInfo2, Suggestion> results;

        public FilterCacheEntry(List<ThreadInfo2> threads, HashMap<ThreadInfo2, Suggestion> results) {
            this.threads = threads;
            this.results = results;
        }
    }
}
