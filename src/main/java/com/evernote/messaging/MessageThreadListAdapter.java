/*
 * Backs a list view of message threads, with an optional title row at position 0, and fills each
 * row from per-thread display data that is loaded off the main thread. getView binds a row at once
 * when cached data for its thread exists. Otherwise it registers a ThreadItemUpdater under the
 * thread's ThreadKey, and starts a LoadThreadItemAsyncTask only if no updater was already waiting
 * for that key. The task hides stale content in the waiting rows, builds a ThreadItemData in the
 * background while filling the synchronized per-thread caches, then hands the result to every
 * updater registered for the key, each of which calls bindThreadItem. Because rows are recycled,
 * each ViewHolder records the thread id it was last bound to, and late results check it before
 * touching views. setItems swaps the list and can drop the caches, the waiting updaters and the
 * running tasks.
 */
package com.evernote.messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.android.font.FontFamily;
import com.evernote.android.font.TypefaceSpan;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.ui.AvatarsGroupLayout;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppComponents;
import com.evernote.util.DisplayUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;
import app.broadcast.ContextResourcesKt;
import logging.Logger2;
import messages.AttachmentType;
import messages.ThreadChangeType;
import query.StringConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter positions are offset by headerCount: with a non-empty header, position 0 is the title
 * row and item i of items sits at position i + 1.
 */
public class MessageThreadListAdapter extends BaseAdapter {
    protected Context context;
    protected final BaseAccount account;
    protected LayoutInflater inflater;
    /**
     * Threads shown as rows; replaced by setItems and read by getCount, getItem, getItemId and
     * getView.
     */
    protected List<ThreadInfo2> items;
    protected String header;
    protected boolean showHeader = true;
    /**
     * Offset between adapter positions and indexes in items: 1 when the header row is shown, 0
     * otherwise, so it always matches showHeader.
     */
    protected int headerCount = 1;
    /**
     * When false, getView leaves the row background and the bottom divider untouched.
     */
    protected boolean styleItems = true;
    /**
     * When false, no attachment types are loaded for remote or synced threads, and bindThreadItem
     * leaves the attachment icon in whatever state it had.
     */
    protected boolean loadAttachments = true;
    /**
     * When false, unread threads get neither the unread background, the hidden divider nor the
     * unread avatar style, but the snippet font and color still follow the thread's unread flag.
     */
    protected boolean showUnread = true;
    /**
     * Identity ids of the signed-in user, queried lazily in doInBackground when a change event
     * names an identity not found among the participants; setItems with reset sets it back to
     * null.
     */
    protected Set<Long> selfIdentityIds;
    /**
     * Per-thread caches keyed by thread id are written from background tasks and read on the main
     * thread, hence the synchronized wrappers; setItems with reset clears all of them except
     * messagesByThread.
     */
    protected Map<Long, List<ThreadRecipient>> participantsByThread = Collections.synchronizedMap(new HashMap());
    protected Map<Long, String[]> senderNamesByThread = Collections.synchronizedMap(new HashMap());
    protected Map<Long, List<Integer>> attachmentTypesByThread = Collections.synchronizedMap(new HashMap());
    /**
     * Messages per thread, which setMessagesByThread can replace wholesale; getView uses cached
     * item data only when this map also has an entry for the thread.
     */
    protected Map<Long, List<ParticipantInfo>> messagesByThread = Collections.synchronizedMap(new HashMap());
    /**
     * Finished ThreadItemData per thread; getView binds straight from here without a task when the
     * messages and a non-empty participant list are cached too.
     */
    protected Map<Long, ThreadItemData> itemDataByThread = Collections.synchronizedMap(new HashMap());
    /**
     * Blocked state per remote thread as reported by isThreadBlocked, kept until a reset.
     */
    protected Map<Long, Boolean> flaggedByThread = Collections.synchronizedMap(new HashMap());
    /**
     * Formatted snippet per remote thread, including the text generated for change events.
     */
    protected Map<Long, Spanned> snippetByThread = Collections.synchronizedMap(new HashMap());
    /**
     * Tasks that setItems cancels when it runs on the main thread; load tasks remove themselves
     * when they finish or are cancelled, and contact name lookups remove themselves in
     * onPostExecute.
     */
    protected Set<AsyncTask> pendingTasks = new HashSet();
    /**
     * Rows waiting for a thread load; a key is present from the first cache miss in getView until
     * the task's onPostExecute or a setItems call removes it, so its presence tells getView that a
     * load was already requested.
     */
    protected Map<MessageThreadListAdapter.ThreadKey, Set<MessageThreadListAdapter.ThreadItemUpdater>> updatersByKey = new HashMap();
    protected static final Logger2 LOG = new Logger2(MessageThreadListAdapter.class.getSimpleName(), null);
    /**
     * Read once when the class loads and gates the per-row debug logs.
     */
    protected static final boolean debugLogging = AppComponents.features().isDebugLoggingEnabled();
    /**
     * Theme colors resolved once in the constructor: primary for unread snippets and pending
     * sends, tertiary for read snippets, error for failed sends.
     */
    protected int primaryColor;
    protected int tertiaryColor;
    protected int errorColor;

    public MessageThreadListAdapter(Context context, BaseAccount account, List<ThreadInfo2> items, String header) {
        this(context, account, items, header, true);
    }

    /**
     * A null or empty header hides the title row and sets headerCount to 0, so positions map
     * straight onto items; the theme colors are resolved here once and not read again later.
     */
    public MessageThreadListAdapter(Context context, BaseAccount account, List<ThreadInfo2> items, String header, boolean showUnread) {
        this.context = context;
        this.account = account;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.items = items;
        this.header = header;
        this.showUnread = showUnread;
        if (TextUtils.isEmpty(header)) {
            this.showHeader = false;
            this.headerCount = 0;
        }

        this.primaryColor = ContextResourcesKt.getThemeColor(this.context,R.attr.typePrimary);
        this.tertiaryColor = ContextResourcesKt.getThemeColor(this.context,R.attr.typeTertiary);
        this.errorColor = ContextResourcesKt.getThemeColor(this.context,R.attr.msgError);
        DisplayUtil.isTablet2();

    }

    /**
     * Adds to the set already mapped for the key in place, so a LoadThreadItemAsyncTask that
     * captured that set keeps seeing the same object, which its onCancelled compares by identity.
     * A new set is made only for the first updater of a key, and ThreadKey.equals lets all rows
     * for one thread share it.
     */
    protected void addUpdater(MessageThreadListAdapter.ThreadKey key, MessageThreadListAdapter.ThreadItemUpdater updater) {
        Set<MessageThreadListAdapter.ThreadItemUpdater> updaters = (Set)this.updatersByKey.get(key);
        if (updaters == null) {
            updaters = new HashSet();
        }

        ((Set)updaters).add(updater);
        this.updatersByKey.put(key, updaters);
    }

    /**
     * Fills a row from loaded data; called directly by getView on a cache hit, and by
     * ThreadItemUpdater.onLoaded after a load, possibly long after the row was recycled.
     */
    protected void bindThreadItem(MessageThreadListAdapter.ViewHolder holder, ThreadInfo2 threadInfo, MessageThreadListAdapter.ThreadItemData itemData) {
        // the holder may already show another thread, or the data is not there yet
        if (holder.threadId != threadInfo.threadId) {
            return;
        } else if (itemData == null) {
            return;
        } else {
            // A null or empty display recipient list gets the fixed you_only_participant snippet
            // here, and the matching title below, instead of the message text.
            if (itemData.displayRecipients != null && !itemData.displayRecipients.isEmpty()) {
                Spanned snippet = itemData.snippet;
                Typeface typeface;
                // Falls back to a summary of the attachment types when the snippet is empty; the
                // summary replaces it only if the summary itself is non-empty.
                if (TextUtils.isEmpty(snippet) && itemData.attachmentTypes != null && !itemData.attachmentTypes.isEmpty()) {
                    String prettyAttachmentStatus = this.account.getMessageUtil().getAttachmentSummary(this.context, itemData.attachmentTypes);
                    if (!TextUtils.isEmpty(prettyAttachmentStatus)) {
                        snippet = SpannableStringBuilder.valueOf(prettyAttachmentStatus);
                    }
                }

                // A blocked sender's snippet becomes the chat_blocked text, overriding both the
                // message text and the attachment summary; senderId is narrowed to int for the
                // lookup.
                if (this.account.contacts().isBlocked((int)threadInfo.senderId)) {
                    snippet = Html.fromHtml(this.context.getString(R.string.chat_blocked));
                }

                // One typeface span covers the whole snippet: regular for unread threads, light
                // for read ones, regardless of showUnread.
                SpannableStringBuilder ssbText = new SpannableStringBuilder((CharSequence)snippet);
                int length = ((SpannableStringBuilder)ssbText).length();
                if (threadInfo.unread) {
                    typeface = FontFamily.ROBOTO_REGULAR.getTypeface(this.context);
                    ((SpannableStringBuilder)ssbText).setSpan(new TypefaceSpan(typeface), 0, length, 0);
                } else {
                    typeface = FontFamily.ROBOTO_LIGHT.getTypeface(this.context);
                    ((SpannableStringBuilder)ssbText).setSpan(new TypefaceSpan(typeface), 0, length, 0);
                }

                holder.snippetView.setText(ssbText);
            } else {
                holder.snippetView.setText(R.string.you_only_participant_snippet);
            }

            // Re-shows the snippet, name and avatar views that onClear may have hidden (0 is
            // View.VISIBLE); the attachment icon and last sender views are set case by case below.
            holder.snippetView.setVisibility(0);
            // Unread threads use the primary color and read threads the tertiary color.
            holder.snippetView.setTextColor(threadInfo.unread?this.primaryColor:this.tertiaryColor);
            holder.threadNameView.setVisibility(0);
            // An explicit thread name wins over the recipient list, and the contacts are cleared
            // first so the recycled view does not keep a previous thread's list.
            if (!TextUtils.isEmpty(threadInfo.threadName)) {
                holder.threadNameView.setMessageContacts((List)null);
                holder.threadNameView.setTextTitle(threadInfo.threadName);
            } else if (itemData.displayRecipients != null && !itemData.displayRecipients.isEmpty()) {
                holder.threadNameView.setMessageContacts(itemData.displayRecipients);
            } else {
                holder.threadNameView.setMessageContacts((List)null);
                holder.threadNameView.setTextTitle(this.context.getString(R.string.you_only_participant));
            }

            // Only the first attachment type picks the icon: NOTE shows the note glyph, NOTEBOOK
            // the notebook glyph, and any other value, a null first entry or an empty list hides
            // it (8 is View.GONE).
            if (this.loadAttachments) {
                List<Integer> attachmentTypes = itemData.attachmentTypes;
                if (attachmentTypes == null || attachmentTypes.size() == 0 || attachmentTypes.get(0) == null) {
                    holder.attachmentIconView.setVisibility(8);
                } else {
                    int type = (Integer)attachmentTypes.get(0);
                    if (type == AttachmentType.NOTE.getValue()) {
                        holder.attachmentIconView.setText(R.string.puck_attachment_note);
                        holder.attachmentIconView.setVisibility(0);
                    } else if (type == AttachmentType.NOTEBOOK.getValue()) {
                        holder.attachmentIconView.setText(R.string.puck_notebook);
                        holder.attachmentIconView.setVisibility(0);
                    } else {
                        holder.attachmentIconView.setVisibility(8);
                    }
                }
            }

            holder.avatarsView.setVisibility(0);
            // Sender names arrive with the last sender first; avatars get the unread style only
            // when showUnread is on and the thread is unread.
            holder.avatarsView.setAvatars(itemData.senderNames, this.showUnread && threadInfo.unread);
            // Change events clear the prefix text but leave its visibility as it was.
            if (threadInfo.isChangeEvent()) {
                holder.lastSenderView.setText("");
            } else if (itemData.lastSenderIndex < 0) {
                // lastSenderIndex is -1 when no message in the thread matched the sender, and
                // always for unsynced local threads; such rows get the your_message_prefix string
                // followed by a colon.
                holder.lastSenderView.setVisibility(0);
                holder.lastSenderView.setText(this.context.getString(R.string.your_message_prefix) + ": ");
            } else if (itemData.lastSenderIndex < itemData.recipients.size() && itemData.recipients.size() > 1) {
                // A name is shown only when the index falls inside recipients and there are at
                // least two recipients; other cases clear the text. A name already cached on
                // itemData is used first, so later binds of the same data skip every lookup.
                if (!TextUtils.isEmpty(itemData.lastSenderName)) {
                    holder.lastSenderView.setVisibility(0);
                    holder.lastSenderView.setText(itemData.lastSenderName + ": ");
                } else {
                    ThreadRecipient lastSender = (ThreadRecipient)itemData.recipients.get(itemData.lastSenderIndex);
                    String personName = lastSender.user.getName();

                    if (!TextUtils.isEmpty(personName)) {
                        // Caches the first name on the shared itemData so that every row bound to
                        // it reuses it.
                        itemData.lastSenderName = ContactNameUtil.formatName(personName, ContactNameUtil.NameType.FIRST);
                        holder.lastSenderView.setVisibility(0);
                        holder.lastSenderView.setText(itemData.lastSenderName + ": ");
                    } else {
                        // no name on the recipient, look it up in the contacts off the main thread
                        AsyncTask<Void, Void, ContactNameUtil.NameSearchResult> findContactAndNameTask = new AsyncTask<Void, Void, ContactNameUtil.NameSearchResult>() {
                            // Runs on a pool thread and searches contact names for the last sender
                            // alone, wrapped in a one-element list; any exception is logged and
                            // yields null, which onPostExecute ignores.
                            protected ContactNameUtil.NameSearchResult doInBackground(Void... params) {
                                try {
                                    List<ThreadRecipient> tempList = new ArrayList();
                                    tempList.add(itemData.recipients.get(itemData.lastSenderIndex));
                                    return MessageThreadListAdapter.this.account.contacts().searchNames(tempList, ContactNameUtil.NameType.FIRST, false);
                                } catch (Exception e) {
                                    MessageThreadListAdapter.LOG.error("Error fetching sender name from contact", e);
                                    return null;
                                }
                            }

                            // Runs on the main thread. It falls back to the recipient's own name
                            // when the search found none, and stores the result on itemData even
                            // if the row was recycled. It writes to the row only while the holder
                            // still shows this thread.
                            protected void onPostExecute(ContactNameUtil.NameSearchResult nameSearchResult) {
                                MessageThreadListAdapter.this.pendingTasks.remove(this);
                                if (nameSearchResult == null) {
                                    return;
                                } else {
                                    String fetchedName = null;
                                    if (!nameSearchResult.names.isEmpty()) {
                                        fetchedName = (String)nameSearchResult.names.get(0);
                                    }

                                    if (TextUtils.isEmpty(fetchedName)) {
                                        fetchedName = ((ThreadRecipient) itemData.recipients.get(itemData.lastSenderIndex)).user.getName();
                                    }

                                    if (!TextUtils.isEmpty(fetchedName)) {
                                        itemData.lastSenderName = fetchedName;
                                        if (holder.threadId == threadInfo.threadId) {
                                            holder.lastSenderView.setVisibility(0);
                                            holder.lastSenderView.setText(fetchedName + ": ");
                                        }
                                    }

                                }
                            }
                        };
                        // Registered so setItems can cancel it. It uses the thread pool executor
                        // so lookups for several rows can overlap instead of queuing on
                        // AsyncTask's serial default.
                        this.pendingTasks.add(findContactAndNameTask);
                        findContactAndNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            } else {
                holder.lastSenderView.setText("");
            }

            // The block icon follows the loaded blocked flag, which is always false for local
            // threads (8 is GONE, 0 is VISIBLE).
            holder.blockIconView.setVisibility(!itemData.blocked?8:0);
        }
    }

    /**
     * A null map is ignored and the previous one kept. Otherwise the given map is wrapped, not
     * copied, so later changes the caller makes to it show through to the loads and to getView's
     * cache check.
     */
    public void setMessagesByThread(Map<Long, List<ParticipantInfo>> messagesByThread) {
        if (messagesByThread == null) {
            return;
        } else {
            this.messagesByThread = Collections.synchronizedMap(messagesByThread);
        }
    }

    /**
     * Replaces the rows. With reset, every per-thread cache except messagesByThread is dropped,
     * along with the self identity set, so the next binds reload. Waiting updaters and running
     * tasks are dropped only when the call comes on the main thread, where getView and the
     * AsyncTask callbacks also touch those plain collections.
     */
    public void setItems(List<ThreadInfo2> items, boolean reset, boolean notify) {
        if (reset) {
            this.attachmentTypesByThread.clear();
            this.participantsByThread.clear();
            this.senderNamesByThread.clear();
            this.itemDataByThread.clear();
            this.flaggedByThread.clear();
            this.snippetByThread.clear();
            if(this.selfIdentityIds!=null) {
                this.selfIdentityIds=null;
            }
        }

        this.items = items;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Clearing the updaters before cancelling means a cancelled load's onCancelled finds
            // no matching set and leaves the map alone.
            this.updatersByKey.clear();
            Iterator taskIterator = this.pendingTasks.iterator();

            while(taskIterator.hasNext()) {
                AsyncTask pendingTask = (AsyncTask)taskIterator.next();
                // cancel(true) also interrupts a task whose background work is already running.
                pendingTask.cancel(true);
            }

            // Emptied after the loop so no cancelled task stays listed, including name lookups
            // whose only removal is in onPostExecute, which does not run after a cancel.
            this.pendingTasks.clear();
        }

        if (notify) {
            this.notifyDataSetChanged();
        }

    }

    /**
     * Counts the header row only when there are items: 3 items with a header give 4, while a null
     * or empty list gives 0 and hides the header as well.
     */
    public int getCount() {
        return this.items != null && !this.items.isEmpty()?this.items.size() + this.headerCount:0;
    }

    public Object getItem(int position) {
        if (this.items == null) {
            return null;
        } else if (position >= 0 && position < this.getCount()) {
            // With the header shown, position 0 returns null and position p returns items[p - 1];
            // a null list or an out-of-range position also returns null.
            return this.showHeader && position == 0?null:this.items.get(position - this.headerCount);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        // Returns the row's thread id, or 0 for the header and out-of-range positions; with a
        // header, position 2 maps to items[1].
        return this.items != null && position >= this.headerCount && position - this.headerCount < this.items.size()?((ThreadInfo2)this.items.get(position - this.headerCount)).threadId:0L;
    }

    /**
     * Header rows are always inflated fresh and get no tag, so when one is later offered as
     * convertView for a thread row, the tag check below fails and a new row is inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.showHeader && position == 0) {
            convertView = this.inflater.inflate(R.layout.message_thread_list_header_item, parent, false);
            TextView textView = (TextView)((View)convertView).findViewById(R.id.title);
            textView.setText(this.header);
        } else {
            MessageThreadListAdapter.ViewHolder holder;
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageThreadListAdapter.ViewHolder) {
                holder = (MessageThreadListAdapter.ViewHolder)convertView.getTag();
            } else {
                convertView = this.inflater.inflate(R.layout.message_thread_list_item, parent, false);
                holder = new MessageThreadListAdapter.ViewHolder();
                holder.snippetView = (TextView)convertView.findViewById(R.id.snippet);
                holder.lastSenderView = (TextView)convertView.findViewById(R.id.last_sender);
                holder.threadNameView = (ThreadUserInfoView)convertView.findViewById(R.id.thread_name);
                holder.dateView = (TextView)convertView.findViewById(R.id.date_time_text);
                holder.blockIconView = (TextView)convertView.findViewById(R.id.block_icon);
                holder.attachmentIconView = (TextView)convertView.findViewById(R.id.attachment_icon);
                holder.avatarsView = (AvatarsGroupLayout)convertView.findViewById(R.id.avatars);
                holder.bottomDividerView = convertView.findViewById(R.id.bottom_divider);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                // The holder rides on the view's tag so that recycling reuses the looked-up child
                // views.
                convertView.setTag(holder);
                ViewUtils.addRippleTouchListener(holder.itemLayout);
            }

            // Indexes items by position minus headerCount, which is why the header row is handled
            // above.
            ThreadInfo2 threadInfo = (ThreadInfo2)this.items.get(position - this.headerCount);
            // A null entry returns the row unbound, still showing whatever it showed before.
            if (threadInfo == null) {
                return convertView;
            }

            // Compared before holder.threadId is overwritten. A new holder starts at 0, so its
            // first bind counts as a switch for any nonzero id; onClear uses the captured value.
            boolean wasLastBoundToDifferentThread = holder.threadId != threadInfo.threadId;
            holder.threadId = threadInfo.threadId;
            // Unread styling of the row is applied only when showUnread is on.
            boolean viewIsUnread = this.showUnread && threadInfo.unread;
            long timestamp = threadInfo.timestamp;
            if (this.styleItems) {
                if (holder.itemLayout != null) {
                    if (viewIsUnread) {
                        holder.itemLayout.setBackgroundResource(ContextResourcesKt.resolveResourceId(this.context,R.attr.bgMessagingDrawable));
                    } else {
                        holder.itemLayout.setBackgroundResource(ContextResourcesKt.resolveResourceId(this.context,R.attr.bgPrimaryDrawable));
                    }
                }

                holder.bottomDividerView.setVisibility(0);
                // The divider is hidden under unread rows and under the last adapter position (4
                // is View.INVISIBLE, which keeps its space).
                if (viewIsUnread || position == this.getCount() - 1) {
                    holder.bottomDividerView.setVisibility(4);
                }
            }

            // Local threads show a send status instead of a date: failed when the send failed or
            // after 20 attempts (20 attempts show failed, 19 still show pending), and pending
            // otherwise.
            if (threadInfo.local) {
                if (threadInfo.sendFailed || threadInfo.sendAttempts >= 20) {
                    holder.dateView.setText(this.context.getString(R.string.delivery_failed));
                    holder.dateView.setTextColor(this.errorColor);
                } else {
                    holder.dateView.setText(this.context.getString(R.string.pending));
                    holder.dateView.setTextColor(this.primaryColor);
                }
            } else {
                holder.dateView.setText(TimeUtils.formatDayLabel(this.context, timestamp));
            }

            // True only for a local thread that is not synced; such threads skip the cache check
            // and always load fresh data.
            boolean loadData = threadInfo.local && (!threadInfo.local || !threadInfo.synced);
            boolean dataLoaded = false;
            if (!loadData) {
                ThreadItemData itemData = (ThreadItemData)this.itemDataByThread.get(threadInfo.threadId);
                List messages = (List)this.messagesByThread.get(threadInfo.threadId);
                List participants = (List)this.participantsByThread.get(threadInfo.threadId);
                // A cache hit needs the item data, the messages and a non-empty participant list;
                // the row is then bound at once, and no updater or task is created.
                if (itemData != null && messages != null && participants != null && !participants.isEmpty()) {
                    this.bindThreadItem(holder, threadInfo, (ThreadItemData) this.itemDataByThread.get(threadInfo.threadId));
                    dataLoaded = true;
                }
            }

            if (!dataLoaded) {
                // Keys include the local flag, so a local thread and a remote thread with the same
                // id wait on separate loads.
                MessageThreadListAdapter.ThreadKey threadKey = new MessageThreadListAdapter.ThreadKey(threadInfo.local, threadInfo.threadId);
                // Read before addUpdater: a missing key means no load was requested for this
                // thread, while an existing key means another row started one whose onPostExecute
                // will also reach this updater.
                boolean firstViewForThisThread = this.updatersByKey.get(threadKey) == null;
                // The updater captures this holder and threadInfo. Several updaters for one key
                // may point at holders since recycled, which the thread id checks in onClear and
                // bindThreadItem filter out.
                MessageThreadListAdapter.ThreadItemUpdater updater = new MessageThreadListAdapter.ThreadItemUpdater() {
                    public void onClear() {
                        // Hides content only when the row now shows this thread after showing
                        // another (4 is INVISIBLE), so rebinding the same thread keeps its old
                        // content visible until the new data arrives.
                        if (wasLastBoundToDifferentThread && holder.threadId == threadInfo.threadId) {
                            holder.snippetView.setVisibility(4);
                            holder.lastSenderView.setVisibility(4);
                            holder.threadNameView.setVisibility(4);
                            holder.attachmentIconView.setVisibility(4);
                            holder.avatarsView.setVisibility(4);

                        }

                    }

                    public void onLoaded(MessageThreadListAdapter.ThreadItemData itemData) {
                        MessageThreadListAdapter.this.bindThreadItem(holder, threadInfo, itemData);
                    }
                };
                this.addUpdater(threadKey, updater);
                if (firstViewForThisThread) {
                    if (debugLogging) {
                        LOG.debug("needToFetch: " + threadInfo.threadId, (Throwable)null);
                    }

                    // The task's constructor captures the updater set just filled and registers
                    // the task in pendingTasks; its onPreExecute then clears every waiting row.
                    new LoadThreadItemAsyncTask(threadInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    // A load for this thread is already under way, so this row only hides stale
                    // content and waits for that task's result.
                    updater.onClear();
                }
            }
        }

        return convertView;
    }

    /**
     * Callbacks for a row waiting on a thread load: onClear runs when the load starts or when a
     * row joins a running load, and onLoaded receives the finished data on the main thread.
     */
    interface ThreadItemUpdater {
        void onClear();

        void onLoaded(MessageThreadListAdapter.ThreadItemData itemData);
    }

    /**
     * Display data for one thread, built in doInBackground and shared through itemDataByThread by
     * every row bound to that thread.
     */
    protected class ThreadItemData {
        /**
         * Built by getRecipients from the messages; bindThreadItem checks lastSenderIndex against
         * its size.
         */
        List<ThreadRecipient> recipients;
        /**
         * The same list as recipients for unsynced local threads.
         */
        List<ThreadRecipient> displayRecipients;
        /**
         * Display names taken from the messages, with the last sender's name moved to the front.
         */
        String[] senderNames;
        /**
         * Index of the first message from the last sender; -1 when none matches, and always -1 for
         * unsynced local threads.
         */
        int lastSenderIndex;
        /**
         * Filled lazily on the main thread by bindThreadItem, never by the loader.
         */
        String lastSenderName;
        /**
         * Null when loading was skipped or failed.
         */
        List<Integer> attachmentTypes;
        /**
         * Always false for local threads.
         */
        boolean blocked;
        List<ParticipantInfo> messages;
        /**
         * Either the formatted message snippet or generated text describing a change event.
         */
        Spanned snippet;

        protected ThreadItemData() {
        }
    }

    /**
     * Map key for updatersByKey that combines the local flag and the thread id.
     */
    protected class ThreadKey {
        boolean local;
        long threadId;

        public ThreadKey(boolean local, long threadId) {
            this.local = local;
            this.threadId = threadId;
        }

        /**
         * Keys are equal when both the thread id and the local flag match; because getClass is
         * compared, a subclass instance never equals a base instance.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                MessageThreadListAdapter.ThreadKey threadKey = (MessageThreadListAdapter.ThreadKey)o;
                return this.threadId == threadKey.threadId && this.local == threadKey.local;
            } else {
                return false;
            }
        }

        /**
         * Folds the 64-bit id into 32 bits by xoring its halves, then mixes in the flag: local
         * true with threadId 5 gives 31 * 1 + 5 = 36, and local false gives 5.
         */
        public int hashCode() {
            int result = this.local ? 1 : 0;
            result = 31 * result + (int)(this.threadId ^ this.threadId >>> 32);
            return result;
        }
    }

    /**
     * Loads the ThreadItemData for one thread. getView constructs it right after adding the row's
     * updater, so the set captured in the constructor contains that updater.
     */
    class LoadThreadItemAsyncTask extends AsyncTask<Void, Void, MessageThreadListAdapter.ThreadItemData> {
        private ThreadInfo2 info;
        private MessageThreadListAdapter.ThreadKey key;
        private Set<MessageThreadListAdapter.ThreadItemUpdater> updaters;

        public LoadThreadItemAsyncTask(ThreadInfo2 info) {
            this.info = info;
            this.key = new MessageThreadListAdapter.ThreadKey(info.local, info.threadId);
            // Captured so that onCancelled can tell whether the map still holds this task's set;
            // null if no updater was registered.
            this.updaters = MessageThreadListAdapter.this.updatersByKey.get(this.key);
            MessageThreadListAdapter.this.pendingTasks.add(this);
        }

        /**
         * Drops the waiting rows only when the key still maps to the captured set, so a set
         * created later for a new load is left alone.
         */
        protected void onCancelled() {
            super.onCancelled();
            MessageThreadListAdapter.this.pendingTasks.remove(this);
            if (MessageThreadListAdapter.this.updatersByKey.get(this.key) == this.updaters) {
                MessageThreadListAdapter.this.updatersByKey.remove(this.key);
            }
        }

        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and hides stale content in every row
            // waiting on this thread.
            Set<MessageThreadListAdapter.ThreadItemUpdater> updaters = (Set)MessageThreadListAdapter.this.updatersByKey.get(this.key);
            if (updaters != null) {
                Iterator updaterIterator = updaters.iterator();

                while(updaterIterator.hasNext()) {
                    MessageThreadListAdapter.ThreadItemUpdater updater = (MessageThreadListAdapter.ThreadItemUpdater)updaterIterator.next();
                    updater.onClear();
                }
            } else {
                MessageThreadListAdapter.LOG.debug("No UIUpdaters found to clear for thread id: " + this.info.threadId, (Throwable)null);
            }

        }

        /**
         * Runs on a pool thread. Remote and synced local threads read and fill the per-thread
         * caches, while unsynced local threads are rebuilt from their outbound messages every
         * time. The result is always stored in itemDataByThread.
         */
        protected MessageThreadListAdapter.ThreadItemData doInBackground(Void... args) {
            boolean log = debugLogging;
            if (log) {
                LOG.debug("LoadThreadItemAsyncTask.doInBackground", (Throwable)null);
            }

            long threadId = this.info.threadId;
            List<Integer> attachmentTypes = null;
            List<ThreadRecipient> participants;
            String[] senderNames;
            int lastSenderIndex;

            List<ThreadRecipient> displayRecipients;
            List<ParticipantInfo> messages;
            // Equivalent to not local, or synced.
            if (!this.info.local || this.info.local && this.info.synced) {
                // Messages come from the cache, otherwise from getThreadMessages, and are cached
                // only when non-null.
                messages = MessageThreadListAdapter.this.messagesByThread.get(threadId);
                if (messages == null) {
                    messages = MessageThreadListAdapter.this.account.getMessageUtil().getThreadMessages(MessageThreadListAdapter.this.context, threadId);
                    if (messages != null) {
                        MessageThreadListAdapter.this.messagesByThread.put(threadId, messages);
                    }
                }

                participants = (List)MessageThreadListAdapter.this.participantsByThread.get(threadId);
                if (participants == null) {
                    participants = MessageThreadListAdapter.this.account.getMessageUtil().getRecipients(messages);
                    if (participants != null) {
                        MessageThreadListAdapter.this.participantsByThread.put(threadId, participants);
                    }
                }

                // Display recipients are recomputed on every load, not cached.
                displayRecipients = MessageThreadListAdapter.this.account.getMessageUtil().getDisplayRecipients(messages);
                senderNames = (String[])MessageThreadListAdapter.this.senderNamesByThread.get(threadId);
                // For example, messages from users 1, 2 and 3 with senderId 2 give the names of
                // users 2, 1 and 3 in that order; an empty result leaves senderNames null and
                // uncached.
                if (senderNames == null && messages != null && !messages.isEmpty()) {
                    List<String> senderNameList = new ArrayList();
                    Iterator nameIterator = messages.iterator();

                    while(nameIterator.hasNext()) {
                        ParticipantInfo participantInfo = (ParticipantInfo)nameIterator.next();
                        String name = participantInfo.getDisplayName(MessageThreadListAdapter.this.account);
                        if (this.info.senderId == participantInfo.userId) {
                            senderNameList.add(0, name);
                        } else {
                            senderNameList.add(name);
                        }
                    }

                    if (!senderNameList.isEmpty()) {
                        senderNames = (String[])senderNameList.toArray(new String[senderNameList.size()]);
                        MessageThreadListAdapter.this.senderNamesByThread.put(threadId, senderNames);
                    }
                }

                // stays -1 when no message of the thread comes from the last sender
                lastSenderIndex = -1;
                // Finds the first message whose userId matches the sender: with the same three
                // messages, senderId 2 gives index 1, and senderId 9 leaves it at -1.
                if (messages != null && !messages.isEmpty()) {
                    int index = 0;
                    Iterator indexIterator = messages.iterator();

                    while(indexIterator.hasNext()) {
                        ParticipantInfo participant = (ParticipantInfo)indexIterator.next();
                        if (this.info.senderId == participant.userId) {
                            lastSenderIndex = index;
                            break;
                        }

                        ++index;
                    }
                }

                if (MessageThreadListAdapter.this.loadAttachments) {
                    attachmentTypes = (List)MessageThreadListAdapter.this.attachmentTypesByThread.get(threadId);
                    // Fetched only when not cached, when the thread's last item is not a change
                    // event, and when a last message id exists; a failure is logged and leaves the
                    // types null for this load.
                    if (attachmentTypes == null && !this.info.isChangeEvent() && this.info.lastMessageId != 0L) {
                        try {
                            attachmentTypes = MessageThreadListAdapter.this.account.getMessageUtil().getAttachmentTypes(this.info.lastMessageId, this.info.local);
                            MessageThreadListAdapter.this.attachmentTypesByThread.put(threadId, attachmentTypes);
                        } catch (Exception e) {
                            MessageThreadListAdapter.LOG.error("Failed to get attachment type:" + e.toString(), (Throwable)null);
                        }
                    }
                }
            } else {
                // Unsynced local branch: attachment types are fetched for any non-change event
                // regardless of loadAttachments, and nothing in this branch is cached.
                if (!this.info.isChangeEvent()) {
                    attachmentTypes = MessageThreadListAdapter.this.account.getMessageUtil().getAttachmentTypes(this.info.lastMessageId, this.info.local);
                }

                // Pending outbound messages stand in for the thread's messages; sender names
                // follow the same last-sender-first order as above.
                messages = MessageThreadListAdapter.this.account.getMessageUtil().getOutboundMessages(threadId);
                participants = MessageThreadListAdapter.this.account.getMessageUtil().getRecipients(messages);
                senderNames = null;
                if (messages != null && !messages.isEmpty()) {
                    List<String> senderNameList = new ArrayList();
                    Iterator nameIterator = messages.iterator();

                    while(nameIterator.hasNext()) {
                        ParticipantInfo participantInfo = (ParticipantInfo)nameIterator.next();
                        String name = participantInfo.getDisplayName(MessageThreadListAdapter.this.account);
                        if (this.info.senderId == participantInfo.userId) {
                            senderNameList.add(0, name);
                        } else {
                            senderNameList.add(name);
                        }
                    }

                    if (!senderNameList.isEmpty()) {
                        senderNames = (String[])senderNameList.toArray(new String[senderNameList.size()]);
                    }
                }

                // No last sender index is computed here, so unless the thread is a change event,
                // its row shows the own-message prefix.
                lastSenderIndex = -1;
                // Display recipients are the participants themselves for unsynced local threads.
                displayRecipients = participants;
            }

            ThreadItemData threadItemData = new ThreadItemData();
            threadItemData.recipients = participants;
            threadItemData.displayRecipients = displayRecipients;
            threadItemData.senderNames = senderNames;
            threadItemData.attachmentTypes = attachmentTypes;
            threadItemData.lastSenderIndex = lastSenderIndex;
            threadItemData.messages = messages;
            // The blocked flag and the snippet are cached only for remote threads; local ones
            // always get false and a freshly formatted snippet.
            if (!this.info.local) {
                Boolean isFlagged = (Boolean)MessageThreadListAdapter.this.flaggedByThread.get(this.info.threadId);
                if (isFlagged != null) {
                    threadItemData.blocked = isFlagged;
                } else {
                    // Looked up once per thread, then served from flaggedByThread until a reset.
                    threadItemData.blocked = MessageThreadListAdapter.this.account.getMessageUtil().isThreadBlocked(threadId);
                    MessageThreadListAdapter.this.flaggedByThread.put(threadId, threadItemData.blocked);
                }

                // A cached snippet wins over both ways of building one, so a changed snippet for a
                // remote thread shows only after setItems with reset.
                Spanned snippet = (Spanned)MessageThreadListAdapter.this.snippetByThread.get(this.info.threadId);
                if (snippet != null) {
                    threadItemData.snippet = snippet;
                } else if (this.info.isChangeEvent()) {
                    // The signed-in user made the change when the sender is the account's own user
                    // id. Otherwise the actor's name comes from the participant with the sender's
                    // user id; currentRecipent stays null when none matches and is passed on as it
                    // is.
                    boolean local = this.info.senderId == MessageThreadListAdapter.this.account.getUserId();
                    String localName;
                    if (!local) {
                        ThreadRecipient currentRecipent = null;
                        if (participants != null) {
                            Iterator recipientIterator = participants.iterator();

                            while(recipientIterator.hasNext()) {
                                ThreadRecipient recipent = (ThreadRecipient)recipientIterator.next();
                                if (this.info.senderId == recipent.userId) {
                                    currentRecipent = recipent;
                                    break;
                                }
                            }
                        }

                        localName = MessageThreadListAdapter.this.account.getMessageUtil().getRecipientName(MessageThreadListAdapter.this.context, currentRecipent);
                    } else {
                        localName = null;
                    }

                    // Renames build their text from the thread name, the actor and the change
                    // value; every other change type describes a participant found by identity id.
                    if (this.info.changeType == ThreadChangeType.MESSAGE_THREAD_RENAMED) {
                        threadItemData.snippet = new SpannableString(MessageThreadListAdapter.this.account.getMessageUtil().getRenameText(MessageThreadListAdapter.this.context, this.info.threadName, local, localName, this.info.changeValue));
                    } else {
                        ThreadRecipient subjectRecipent = null;
                        boolean isUserThreadRecipent = false;
                        if (participants != null) {
                            Iterator recipientIterator = participants.iterator();

                            while(recipientIterator.hasNext()) {
                                ThreadRecipient recipent = (ThreadRecipient)recipientIterator.next();
                                // Matches on identity id rather than user id.
                                if (this.info.changeIdentityId == recipent.identityId) {
                                    subjectRecipent = recipent;
                                    break;
                                }
                            }
                        }

                        // When no participant carries the changed identity, the identity is
                        // checked against the user's own identity set to decide whether the change
                        // concerns the user.
                        if (subjectRecipent == null) {
                            // identity ids of the signed-in user, loaded once and dropped on reset
                            if (MessageThreadListAdapter.this.selfIdentityIds == null) {
                                MessageThreadListAdapter.this.selfIdentityIds = ProviderQueries.uriQuery(ProviderContract.IdentitiesUris.IDENTITIES_URI)
                                        .whereEquals("user_id", String.valueOf(MessageThreadListAdapter.this.account.getUserId()))
                                        .select("identity_id")
                                        .execute(MessageThreadListAdapter.this.account)
                                        .toSet(StringConverter.LONG);
                            }
                            isUserThreadRecipent = MessageThreadListAdapter.this.selfIdentityIds.contains(this.info.changeIdentityId);
                        }

                        String subjectName = null;
                        // A subject name is looked up only when the change is not about the user,
                        // and subjectRecipent may still be null at this point.
                        if (!isUserThreadRecipent) {
                            subjectName = MessageThreadListAdapter.this.account.getMessageUtil().getRecipientName(MessageThreadListAdapter.this.context, subjectRecipent);
                        }

                        String changeText = MessageThreadListAdapter.this.account.getMessageUtil().getChangeText(MessageThreadListAdapter.this.context, this.info.changeType, isUserThreadRecipent, local, localName, subjectName);
                        threadItemData.snippet = new SpannableString(changeText);
                    }

                    // Cached so that later loads of the same thread reuse the generated text.
                    MessageThreadListAdapter.this.snippetByThread.put(threadId, threadItemData.snippet);
                } else {
                    threadItemData.snippet = MessageThreadListAdapter.this.account.getMessageUtil().formatSnippet(this.info.snippet);
                    MessageThreadListAdapter.this.snippetByThread.put(threadId, threadItemData.snippet);
                }
            } else {
                threadItemData.blocked = false;
                threadItemData.snippet = MessageThreadListAdapter.this.account.getMessageUtil().formatSnippet(this.info.snippet);
            }

            // Stored for every thread, including unsynced local ones, whose rows never read this
            // cache in getView.
            MessageThreadListAdapter.this.itemDataByThread.put(this.info.threadId, threadItemData);
            return threadItemData;
        }

        /**
         * Runs on the main thread. It removes the waiting set so the next cache miss starts a new
         * load, then delivers the data to every updater in the set, including any added after the
         * task started.
         */
        protected void onPostExecute(MessageThreadListAdapter.ThreadItemData itemData) {
            if (MessageThreadListAdapter.debugLogging) {
                MessageThreadListAdapter.LOG.debug("LoadThreadItemAsyncTask.onPostExecute", (Throwable)null);
            }

            MessageThreadListAdapter.this.pendingTasks.remove(this);
            Set<MessageThreadListAdapter.ThreadItemUpdater> updaters = (Set)MessageThreadListAdapter.this.updatersByKey.remove(this.key);
            if (updaters != null) {
                Iterator updaterIterator = updaters.iterator();

                while(updaterIterator.hasNext()) {
                    MessageThreadListAdapter.ThreadItemUpdater updater = (MessageThreadListAdapter.ThreadItemUpdater)updaterIterator.next();
                    updater.onLoaded(itemData);
                }
            } else {
                MessageThreadListAdapter.LOG.debug("No view holder found for thread id: " + this.info.threadId, (Throwable)null);
            }

        }
    }

    /**
     * Per-row view references stored as the row's tag; threadId is the thread the row was last
     * bound to, and late results are checked against it.
     */
    private static class ViewHolder {
        public long threadId;
        public TextView snippetView;
        public TextView lastSenderView;
        public ThreadUserInfoView threadNameView;
        public TextView dateView;
        public TextView blockIconView;
        public TextView attachmentIconView;
        public AvatarsGroupLayout avatarsView;
        public View bottomDividerView;
        public View itemLayout;

        private ViewHolder() {
        }
    }
}
