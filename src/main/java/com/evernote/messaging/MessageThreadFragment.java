/*
 * Hosts a paged conversation screen whose pages come from a MessagePagerAdapter: a chat page and
 * an info page. Menu, dialog, intent, permission and activity-result calls are passed to the chat
 * page or to every page. The header listener turns the chat page's name, participants and
 * attachment state into the toolbar title, the user info view and the subtitle. A thread id of -1
 * stands for a conversation with no thread yet, which hides the tabs and turns off swiping. After
 * participants are added or removed through activity results, the class looks for other threads
 * with the same people and may raise a dialog before a shared-content message is queued.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.state.State;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.BaseAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppComponents;
import com.evernote.util.ToolbarUtils;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.evertask.R;

import errors.UnhandledCaseException;
import navigation.ActivityIntents;
import services.ServiceLocator;
import logging.Logger2;
import messages.CreateThreadRequest2;
import messages.Message2;
import util.ApiHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageThreadFragment extends EvernoteFragment
{
    /**
     * Shared logger; several chat-page lookups log through MessagePagerAdapter.LOG instead, so
     * both loggers are needed when tracing a missing page.
     */
    protected static final Logger2 LOG4 = new Logger2("MessageThreadFragment", null);
    /**
     * Set in onCreate only on a first creation while the app is not visible, and kept across
     * recreation by the state annotation; requestFinish reads it to decide whether to launch the
     * main app.
     */
    @State
    protected boolean mOpenMainAppOnHomeIconClicked;
    /**
     * If a dialog is needed for setting topic will be true.
     */
    protected boolean topicDialogNeeded = false;
    /**
     * Created at most once by initPagerAdapter, and only after onCreateView has found the view
     * pager; getThreadId, getTopic and checkIfSetTopicNeeded expect it to be set, while most other
     * methods log and return when it is null.
     */
    protected MessagePagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private ThreadHeaderListener headerListener;
    private PluralFormatter plurals;
    /**
     * Read from the EXTRA_THEME argument and 0 by default; value 1 selects the modal toolbar
     * layout and leaves the user info text size untouched in the header listener.
     */
    protected int themeMode;

    /**
     * user info view shown in the toolbar
     */
    protected ThreadUserInfoView userInfoView;
    /**
     * Second toolbar line, visible only when buildSubtitle returns a non-empty string.
     */
    protected TextView subtitleView;

    /**
     * participants that has been added since last onActivityResult
     */
    List<RecipientItem> addedRecipients = new ArrayList<>();
    /**
     * participants that should be removed since last onActivityResult
     */
    long[] removedParticipantIds;

    {
        // Built in an instance initializer, so the listener exists before any constructor body
        // runs and can be handed to the pager adapter in initPagerAdapter; it uses userInfoView
        // and subtitleView, which onCreateView assigns.
        headerListener = new ThreadHeaderListener()
        {
            // Shows or hides the contact strip and the subtitle together; the subtitle's final
            // visibility is set again afterwards from buildSubtitle's result.
            private void showUserInfo(boolean visible)
            {
                userInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
                subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            // Picks the title in priority order: the thread name, then the participant list, then
            // the only-participant text for a saved thread, then a share title for a pending note
            // or notebook attachment, else the new-chat title. Example: no name and two
            // participants give an empty title, a contact strip filled with both, and
            // useSmallerTitle true.
            public void onChatFragmentUpdated(MessageThreadChatFragment messageThreadChatFragment)
            {
                boolean useSmallerTitle = false;
                List<ThreadRecipient> participants = messageThreadChatFragment.participants;
                if (!TextUtils.isEmpty(messageThreadChatFragment.threadName))
                {
                    setToolbarTitle(messageThreadChatFragment.threadName);
                }
                else if (participants != null && !participants.isEmpty())
                {
                    useSmallerTitle = true;
                    userInfoView.setMessageContacts(participants);
                    setToolbarTitle("");
                }
                else
                {
                    // A saved thread (id above 0) with no name and no participants gets the
                    // only-participant text; ids of 0 or -1 go on to the attachment check.
                    if (getThreadId() > 0)
                    {
                        setToolbarTitle(mActivity.getString(R.string.you_only_participant));
                    }
                    else
                    {
                        // An attachment counts only if it has a guid and a type and has not been
                        // dismissed.
                        boolean hasAttachment = messageThreadChatFragment.attachmentGuid != null &&
                                !messageThreadChatFragment.attachmentDismissed &&
                                messageThreadChatFragment.attachmentType != null;
                        if (hasAttachment)
                        {
                            switch (messageThreadChatFragment.attachmentType)
                            {
                                case NOTE:
                                    setToolbarTitle(mActivity.getString(R.string.share_note_actionbar));
                                    break;
                                case NOTEBOOK:
                                    setToolbarTitle(mActivity.getString(R.string.share_notebook_actionbar));
                                    break;
                                default:
                                    // Any attachment type other than note or notebook throws here.
                                    throw new UnhandledCaseException();
                            }
                        }
                        else
                        {
                            // A new chat with nothing attached shows only this title: the contact
                            // strip and subtitle are hidden, and the method returns before any
                            // subtitle is built.
                            setToolbarTitle(mActivity.getString(R.string.new_chat_title));
                            showUserInfo(false);
                            refreshToolbar();
                            return;
                        }
                    }
                }
                // Reached for a named thread, a participant list, a saved empty thread or an
                // attachment share; only the participant case shows the contact strip.
                showUserInfo(useSmallerTitle);
                String subtitle = buildSubtitle(participants, messageThreadChatFragment);
                float textSize;
                // An empty subtitle leaves a single line and the regular title size; a subtitle
                // switches the user info text to the smaller size.
                if (TextUtils.isEmpty(subtitle))
                {
                    subtitleView.setVisibility(View.GONE);
                    textSize = ToolbarUtils.ACTION_BAR_TITLE_TEXT_SIZE;
                }
                else
                {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitle);
                    textSize = ToolbarUtils.ACTION_BAR_TITLE_SMALL_TEXT_SIZE;
                }
                // Theme 1 uses the modal layout, whose text size is left as inflated.
                if (themeMode != 1)
                {
                    userInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                // The toolbar is refreshed last so it shows the title and views set above.
                refreshToolbar();
            }
        };
    }

    /**
     * Opting into keyboard events is what lets onSoftKeyboardStateChanged hide and restore the
     * tabs.
     */
    public MessageThreadFragment()
    {
        mInterestedInKeyboardEvents = true;
    }

    /**
     * Builds the adapter at most once, and only when the view pager exists, so a call before
     * onCreateView skips creation and does nothing further. Each later call hands the bundle to
     * the chat page, passing !freshFragment as the second argument, then refreshes with force on,
     * so EXTRA_JUMP_TO_SUMMARY_TAB can open the page at index 1.
     */
    private void initPagerAdapter(Bundle args, boolean freshFragment)
    {
        if (pagerAdapter == null && viewPager != null)
        {
            long threadId = -1;
            if (args != null)
            {
                threadId = args.getLong("ExtraThreadId", -1L);
            }
            pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), args, false, headerListener);
            viewPager.setAdapter(pagerAdapter);
            // Without a thread id in the arguments, swiping stays off until refreshWithThreadId
            // receives an id other than -1.
            if (threadId == -1L)
            {
                viewPager.setEnabledSwipe(false);
            }
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        }
        if (pagerAdapter != null)
        {
            MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
            if (chatFragment != null)
            {
                chatFragment.loadFromBundle(args, !freshFragment);
            }
            else
            {
                MessagePagerAdapter.LOG.warn("init - getMessageThreadChatFragment() returned null", null);
            }
            boolean openInfoTab = args != null && args.getBoolean("EXTRA_JUMP_TO_SUMMARY_TAB", false);
            refreshWithThreadId(getThreadId(), true, openInfoTab);
        }
    }

    /**
     * Pushes the new id and the chat page's outbound thread id (-1 if the page is missing) into
     * the adapter, then updates the tabs, swiping and menu. Example: id 42 with the keyboard
     * hidden shows the tabs and enables swiping, while id -1 hides them and disables swiping. The
     * jump to index 1 needs force, focusOnInfoTab and an id other than -1, so refreshThread never
     * changes the page.
     */
    private void refreshWithThreadId(long newThreadId, boolean force, boolean focusOnInfoTab)
    {
        if (pagerAdapter == null)
        {
            LOG4.warn("refreshWithThreadId - called, but mMessagePagerAdapter is null; aborting", null);
            return;
        }

        long outboundThreadId = -1;
        MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
        if (chatFragment != null)
        {
            outboundThreadId = chatFragment.outboundThreadId;
        }
        else
        {
            MessagePagerAdapter.LOG.warn("getOutboundThreadId - getMessageThreadChatFragment() returned null; returning -1L", null);
        }
        pagerAdapter.setThreadIds(newThreadId, outboundThreadId);

        // Tabs stay hidden while the keyboard is up, in line with onSoftKeyboardStateChanged.
        boolean isKeyboardShown = mKeyboardHelper != null && mKeyboardHelper.isKeyboardVisible();

        tabLayout.setVisibility(!isKeyboardShown && newThreadId != -1L ? View.VISIBLE : View.GONE);
        viewPager.setEnabledSwipe(newThreadId != -1L);
        // The menu is rebuilt so onPrepareMenu can let the chat page update it for the new thread.
        mActivity.invalidateOptionsMenu();
        if (force && focusOnInfoTab && newThreadId != -1)
        {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Subscribes this screen to the sync-done, thread-state, send-started and send-failed
     * broadcasts.
     */
    @Override
    public void registerSyncActions(@NonNull IntentFilter intentFilter)
    {
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SEND_STARTED");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SENDING_FAILED");
    }

    /**
     * The title is cleared before the base class sets up the toolbar, leaving the header listener
     * to fill it later.
     */
    @Override
    protected void setToolbar2(@NonNull Toolbar toolbar)
    {
        setToolbarTitle("");
        super.setToolbar2(toolbar);
    }

    /**
     * Returns null unless one of two cases holds: a single participant who is blocked, which wins,
     * or a thread that can be shared outside and has at least one personal recipient. Example:
     * counts {2, 3} on a shareable thread format the plural with 2 for NB and 3 for NX.
     * participants must not be null, because size() is called first.
     */
    protected String buildSubtitle(List<ThreadRecipient> participants, MessageThreadChatFragment messageThreadChatFragment)
    {
        int[] counts = messageThreadChatFragment.countRecipientsByType();
        int personalCount = counts[0];
        int businessCount = counts[1];
        String subtitle = null;
        if (participants.size() == 1 && getAccount().getContactNameUtil().isBlocked(participants.get(0).userId))
        {
            subtitle = mActivity.getString(R.string.this_contact_is_blocked);
        }
        else if (messageThreadChatFragment.canShareOutside() && personalCount > 0)
        {
            subtitle = plurals.format(R.string.plural_business_chat_subtitle_mixed, "NB", Integer.toString(personalCount), "NX", Integer.toString(businessCount));
        }
        return subtitle;
    }

    /**
     * Runs only while no topic is set: it returns early if a topic exists or the chat page has no
     * participants, and otherwise looks for other threads that share the resulting participant
     * set.
     */
    protected void checkIfSetTopicNeeded()
    {
        String topic = getTopic();
        if (!TextUtils.isEmpty(topic))
        {
            LOG4.debug("Topic already set to: " + topic, null);
            return;
        }

        List<ThreadRecipient> contacts = null;
        MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
        if (chatFragment != null)
        {
            contacts = chatFragment.participants;
        }
        else
        {
            MessagePagerAdapter.LOG.warn("getThreadId - getMessageThreadChatFragment() returned null; returning null", null);
        }

        if (contacts == null || contacts.isEmpty())
        {
            LOG4.debug("checkIfSetTopicNeeded: contacts list is empty!", null);
            return;
        }

        // Copied so the removals and additions below never change the chat page's own participants
        // list.
        contacts = new ArrayList<>(contacts);
        if (removedParticipantIds != null && removedParticipantIds.length != 0)
        {
            // A set turns each membership check in the loop below into a hash lookup instead of a
            // scan of the array.
            Set<Long> removedIds = new HashSet<>();
            for (long id : removedParticipantIds)
            {
                removedIds.add(id);
            }
            for (Iterator<ThreadRecipient> i = contacts.iterator(); i.hasNext(); )
            {
                ThreadRecipient recipient = i.next();
                // Removed ids are matched against identityId, not userId.
                if (removedIds.contains(recipient.identityId))
                {
                    i.remove();
                }
            }
        }
        // Recipients from the last add result are converted and appended, so the match uses the
        // membership after the pending changes.
        contacts.addAll(getAccount().getMessageStore().toThreadRecipients(addedRecipients));
        // Matching runs on the shared thread pool, and the list of matching thread ids is
        // delivered to onFailure below.
        new MatchThreadParticipantsAsyncTask(getAccount(), contacts, new TaskCallback<List<Long>>()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onFailure(Exception exception, List<Long> threadIds)
            {
                // Skipped once the fragment has exited, so no dialog is raised on a closed screen.
                if (!mbIsExited)
                {
                    // The long id is boxed, so this removes the value rather than an index,
                    // leaving only other threads. Example: matches [7, 12] on thread 7 leave [12],
                    // which sets topicDialogNeeded and shows dialog 3838.
                    threadIds.remove(getThreadId());
                    if (threadIds.size() > 0)
                    {
                        topicDialogNeeded = true;
                        betterShowDialog(3838);
                    }
                    else
                    {
                        LOG4.debug("checkIfSetTopicNeeded: no matching threads found", null);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only id 3842 is built here; every other id, including 3838, goes to the chat page, and null
     * is returned when the adapter or chat page is missing.
     */
    @Override
    public Dialog buildDialog(int id)
    {
        if (id != 3842)
        {
            if (pagerAdapter != null)
            {
                MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
                if (chatFragment != null)
                {
                    return chatFragment.buildDialog(id);
                }
                else
                {
                    MessagePagerAdapter.LOG.warn("buildDialog - getMessageThreadChatFragment() returned null", null);
                }
            }
            else
            {
                LOG4.warn("buildDialog - mMessagePagerAdapter is null; returning null", null);
            }
            return null;
        }
        // Not cancelable, so the user must pick a button; both buttons run checkIfSetTopicNeeded
        // and remove the dialog.
        return new ENAlertDialogBuilder(mActivity).setTitle(R.string.include_shared_content_title)
                .setMessage(R.string.include_shared_content_message)
                .setNegativeButton(R.string.dont_include, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkIfSetTopicNeeded();
                        betterRemoveDialog(3842);
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Before the message is queued, the added recipients are written to the
                        // local store as participants of this thread.
                        checkIfSetTopicNeeded();
                        final MessageThreadFragment fragment = MessageThreadFragment.this;
                        final long threadId = fragment.getThreadId();
                        BaseAccount account = fragment.getAccount();
                        final List<ThreadRecipient> addedParticipants = account.getMessageStore().toThreadRecipients(fragment.addedRecipients);
                        account.getMessageStore().addThreadParticipants(threadId, addedParticipants);
                        final CreateThreadRequest2 threadRequest = new CreateThreadRequest2();
                        threadRequest.setMessageThreadId(threadId);
                        final Message2 message = new Message2();
                        // The body is wrapped in msg tags, marked as a reshare and queued together
                        // with a create-thread request for the same thread id.
                        message.setBody(ApiHelpers
                                .newBuilderWith("<msg>")
                                .append(fragment.mActivity.getString(R.string.including_shared_content))
                                .append("</msg>")
                                .toString());
                        message.setMessageThreadId(threadId);
                        message.setReshareMessage(true);
                        MessageSyncService.queueMessageForRequest(fragment.getAccount(), message, threadRequest);
                        betterRemoveDialog(3842);
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Passes the call to the activity but replaces bundleExtra with null.
     */
    @Override
    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle bundleExtra)
    {
        mActivity.handleFragmentAction(fragment, intent, requestCode, null);
    }

    /**
     * The base class runs first, then the adapter is set up from the intent extras as a fresh
     * fragment; returns true only if a chat page received the intent.
     */
    @Override
    public boolean setPendingIntent(Intent intent)
    {
        super.setPendingIntent(intent);
        Bundle extras = intent.getExtras();
        initPagerAdapter(extras, true);
        boolean handled = false;
        if (pagerAdapter != null)
        {
            MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
            if (chatFragment != null)
            {
                chatFragment.setPendingIntent(intent);
                handled = true;
            }
            else
            {
                MessagePagerAdapter.LOG.warn("handleIntent - getMessageThreadChatFragment() returned null", null);
            }
        }
        return handled;
    }

    /**
     * Returns true when the chat page handled the event or the intent reports new attachments or
     * identities; in the latter case the info page is also refreshed if it exists.
     */
    @Override
    public boolean handleIntent5(Context context, Intent intent)
    {
        boolean handled = false;
        if (pagerAdapter != null)
        {
            MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
            if (chatFragment != null)
            {
                handled = chatFragment.handleIntent5(context, intent);
            }
            else
            {
                LOG4.warn("handleSyncEvent - sync event received but getMessageThreadChatFragment() returned null", null);
            }
            if (intent.getBooleanExtra("EXTRA_HAS_NEW_ATTACHMENTS", false) ||
                    intent.getBooleanExtra("EXTRA_HAS_NEW_IDENTITIES", false))
            {
                MessageThreadInfoFragment infoFragment = pagerAdapter.getInfoFragment();
                if (infoFragment != null)
                {
                    infoFragment.refreshData();
                }
                handled = true;
            }
        }
        else
        {
            LOG4.warn("handleSyncEvent - sync event received but mMessagePagerAdapter is null", null);
        }

        return handled;
    }

    public ThreadHeaderListener getHeaderListener()
    {
        return headerListener;
    }

    /**
     * @see MessagePagerAdapter#getThreadId()
     */
    public long getThreadId()
    {
        // Requires the adapter: called before onCreateView has created it, this throws a
        // NullPointerException.
        return pagerAdapter.getThreadId();
    }

    /**
     * Returns the chat page's thread name, or null when the page is missing; checkIfSetTopicNeeded
     * also treats an empty name as no topic.
     */
    public String getTopic()
    {
        String topic = null;
        MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
        if (chatFragment != null)
        {
            topic = chatFragment.threadName;
        }
        else
        {
            MessagePagerAdapter.LOG.warn("getThreadId - getMessageThreadChatFragment() returned null; returning null", null);
        }
        return topic;
    }

    /**
     * Refreshes without force, so the current page is kept.
     */
    protected void refreshThread(long threadId)
    {
        refreshWithThreadId(threadId, false, false);
    }

    /**
     * Closes the screen on an account switch, but only if the activity listens to account changes.
     */
    @Override
    public void onActiveAccountChanged(@NonNull BaseAccount baseAccount)
    {
        if (mActivity.isListeningToAccountChanges())
        {
            finishActivity();
        }
    }

    /**
     * The result is dropped if there is no adapter; otherwise the work waits until the adapter
     * reports all pages instantiated, so the pages exist when the result is applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (pagerAdapter == null)
        {
            LOG4.error("Adapter not initialized! Can't access Fragments.", null);
            return;
        }
        pagerAdapter.setListener(new EvernoteFragmentPagerAdapter.InstantiationListener() {
            @Override
            public void onItemInstantiated(int position, Fragment f) { }

            @Override
            public void onAllCreated() { }

            @Override
            public void onAllInstantiated() {
                switch (requestCode) {
                    // Request 1 carries added participants: pending removals are reset, and the
                    // info page gets a pending update instead of running the topic check now.
                    case 1:
                        if (resultCode == Activity.RESULT_OK && intent != null) {
                            addedRecipients = intent.getParcelableArrayListExtra("participants_added");
                            removedParticipantIds = null;
                            if (pagerAdapter != null) {
                                MessageThreadInfoFragment infoFragment = pagerAdapter.getInfoFragment();
                                if (infoFragment != null) {
                                    infoFragment.setPendingUpdate(new PendingParticipantsUpdate(MessageThreadFragment.this, infoFragment));
                                }
                            }
                        }
                        break;
                    case 2:
                        // participants were removed: check whether a topic should be set
                        if (resultCode == Activity.RESULT_OK && intent != null) {
                            removedParticipantIds = intent.getLongArrayExtra("participants_removed");
                            // Added recipients are cleared so that only the removals shape the
                            // participant set used by the check.
                            addedRecipients.clear();
                            checkIfSetTopicNeeded();
                        }
                        break;
                    // Any other request code is passed to each page that is currently
                    // instantiated.
                    default:
                        if (pagerAdapter == null) {
                            break;
                        }
                        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                            Fragment item = pagerAdapter.getFragment(i);
                            // somehow it can be null - handling this gracefully
                            if (item != null) {
                                item.onActivityResult(requestCode, resultCode, intent);
                            }
                        }
                        break;
                }
                // Removing the listener runs this handler once and keeps a later instantiation
                // from replaying the result.
                pagerAdapter.setListener(null);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Looks up the plural formatter that buildSubtitle uses.
        plurals = ServiceLocator.INSTANCE.get(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        // keep the active account in sync with this fragment's account
        if (savedInstanceState == null && (mOpenMainAppOnHomeIconClicked = !AppComponents.visibility().isAppVisible()))
        {
            // On a first creation while the app is not visible, this fragment's account is
            // activated if a different account is active; on recreation the flag comes from saved
            // state instead.
            final BaseAccount notificationAccount = AppComponents.accountManager().getActiveAccount();
            if (!notificationAccount.equals(getAccount()))
            {
                AppComponents.accountManager().activateAccount(getAccount());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar is set and the adapter built before the user info layout, chosen by
        // themeMode, is inflated into the toolbar, so userInfoView and subtitleView are assigned
        // only at the end.
        View rootView = inflater.inflate(R.layout.message_thread_info_with_pager, container, false);
        setToolbar2((Toolbar) rootView.findViewById(R.id.toolbar));
        viewPager = rootView.findViewById(R.id.work_chat_view_pager);
        tabLayout = rootView.findViewById(R.id.work_chat_tabs);
        initPagerAdapter(getArguments(), false);
        themeMode = 0;
        if (getArguments() != null)
        {
            themeMode = getArguments().getInt("EXTRA_THEME", themeMode);
        }
        if (themeMode == 1)
        {
            inflater.inflate(R.layout.fab_subtitle_thread_user_info_modal, toolbar, true);
        }
        else
        {
            inflater.inflate(R.layout.fab_subtitle_thread_user_info, toolbar, true);
        }
        userInfoView = toolbar.findViewById(R.id.threadUserInfo);
        subtitleView = toolbar.findViewById(R.id.subtitle);
        return rootView;
    }

    /**
     * Menu items go only to the chat page; returns false if it or the adapter is missing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        if (pagerAdapter != null)
        {
            MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
            if (messageThreadChatFragment != null)
            {
                handled = messageThreadChatFragment.handleMenuItem(item);
            }
            else
            {
                MessagePagerAdapter.LOG.warn("onOptionsItemSelected - call was not handled by any children fragment", null);
            }
        }
        return handled;
    }

    /**
     * Passes the result to each instantiated page before the base class handles it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (pagerAdapter != null)
        {
            for (int i = 0; i < pagerAdapter.getCount(); ++i)
            {
                Fragment item = pagerAdapter.getItem(i);
                // somehow it can be null - handling this gracefully
                if (item != null)
                {
                    item.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isKeyboardShown)
    {
        super.onSoftKeyboardStateChanged(isKeyboardShown);
        // when softkeyboard is shown hide tabLayout
        if (isKeyboardShown)
        {
            tabLayout.setVisibility(View.GONE);
        }
        else
        {
            // When the keyboard hides, the tabs return only for a chat page whose thread id is not
            // -1; without a chat page the tabs keep their current state.
            MessageThreadChatFragment chatFragment = null;
            if (pagerAdapter != null)
            {
                chatFragment = pagerAdapter.getChatFragment();
            }
            if (chatFragment != null)
            {
                long threadId = chatFragment.threadId;
                tabLayout.setVisibility(threadId != -1L ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Launches the main app before finishing only for a saved thread (id above 0) on a screen that
     * was opened while the app was not visible.
     */
    @Override
    public void requestFinish()
    {
        if (getThreadId() > 0 && mOpenMainAppOnHomeIconClicked)
        {
            mActivity.startActivity(ActivityIntents.createMainAppIntent(mActivity));
        }
        super.requestFinish();
    }

    /**
     * The menu from getMenuResId is updated only by the chat page.
     */
    @Override
    public void onPrepareMenu(Menu menu)
    {
        if (pagerAdapter != null)
        {
            MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
            if (messageThreadChatFragment != null)
            {
                messageThreadChatFragment.updateMenu(menu);
            }
            else
            {
                MessagePagerAdapter.LOG.warn("onPrepareOptionsMenu - call was not handled by any children fragment", null);
            }
        }
    }

    @Override
    public String getSubtitle()
    {
        // The toolbar subtitle is shown through subtitleView instead.
        return null;
    }

    @Override
    public int getMenuResId()
    {
        return R.menu.message_thread_activity;
    }

    @Override
    public int getDialogId()
    {
        return 3825;
    }

    @Override
    protected String getFragmentName()
    {
        return "MessageThreadFragment";
    }

    /**
     * The instance-initializer listener is its only implementation, reached through
     * ThreadFragmentInterfaceImpl.refreshTitle.
     */
    public interface ThreadHeaderListener
    {
        /** The conversation's name, people or attachment changed: the toolbar shows them again. */
        void onChatFragmentUpdated(MessageThreadChatFragment chatFragment);
    }

    /**
     * What the conversation page asks of the screen that holds it.
     */
    public interface ThreadFragmentInterface
    {
        void refreshTitle(MessageThreadChatFragment chatFragment);
    }

    /**
     * The screen's side of {@link ThreadFragmentInterface}: the title comes from the header
     * listener, a new thread id refreshes the screen's pages.
     */
    public static class ThreadFragmentInterfaceImpl implements ThreadFragmentInterface
    {
        /**
         * Holding the host fragment gives refreshTitle access to its header listener.
         */
        private final MessageThreadFragment fragment;

        ThreadFragmentInterfaceImpl(MessageThreadFragment fragment)
        {
            this.fragment = fragment;
        }

        public MessageThreadFragment getFragment()
        {
            return fragment;
        }

        @Override
        public void refreshTitle(MessageThreadChatFragment chatFragment)
        {
            ThreadHeaderListener listener = fragment.getHeaderListener();
            if (listener != null)
            {
                listener.onChatFragmentUpdated(chatFragment);
            }
        }
    }

    private ThreadFragmentInterfaceImpl threadFragmentInterface;

    /**
     * Created on first use and then reused, so every caller gets the same instance bound to this
     * fragment.
     */
    public ThreadFragmentInterface getThreadFragmentInterface()
    {
        if (threadFragmentInterface == null)
        {
            threadFragmentInterface = new ThreadFragmentInterfaceImpl(this);
        }
        return threadFragmentInterface;
    }
}
