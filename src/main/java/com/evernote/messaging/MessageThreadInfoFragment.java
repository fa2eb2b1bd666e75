/*
 * Shows the details of one chat thread as a single list of people, notes and notebooks, and lets
 * the user remove participants when RemoveParticipantActivity hosts it. onCreateView resolves the
 * thread id from the arguments or the saved state and starts loadData. loadData runs
 * MessageThreadInfoAsyncTask and, if the result still matches the current ids, passes its lists to
 * populateAdapters, which builds a MergeAdapter and a footer. requestFinish asks for confirmation
 * while participants are selected, and removeParticipants runs UpdateParticipantsAsyncTask and
 * returns the removed ids as the activity result. The dialog text, the selected participants and
 * the participantsUpdating flag link these steps to the dialogs built in buildDialog.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.font.FontFamily;
import com.evernote.android.font.TypefaceSpan;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.Card;
import com.evernote.messages.StandardMessageCard;
import com.evernote.thrift.TException;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.SpinnerProgressDialog;
import com.evernote.util.DisplayUtil;
import com.evernote.util.PuckIconRenderer;
import com.evernote.util.StringUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageThreadInfoFragment extends EvernotePageFragment {

    protected final static Logger2 log = Logger2.getLogger(MessageThreadInfoFragment.class);
    /**
     * True when billing is disabled; it gates every debug log call in this class.
     */
    private final static boolean debugBuild = !Evernote.isBillingEnabled();
    /**
     * Ids passed to betterShowDialog and betterRemoveDialog, which buildDialog turns into the
     * matching dialogs.
     */
    final static int DIALOG_ID_DELETE_STATUS = 4728;
    final static int DIALOG_ID_OFFLINE = 4727;
    final static int DIALOG_ID_PROCESSING = 4726;
    /**
     * Rebuilt from scratch on every populateAdapters call; the list view is pointed at the new
     * instance each time.
     */
    MergeAdapter listAdapter;
    protected Drawable checkIcon;
    protected Drawable backIcon;
    protected int enabledGreyColor;
    protected int blockRedColor;
    protected Set<String> participantNames = new HashSet<String>();
    /**
     * Null until it is set from the arguments, the saved state or setThreadIdsAndReload;
     * getThreadId2 maps null to -1.
     */
    protected Long threadId;
    ThreadInfo threadInfo = null;
    /**
     * Recipients to remove; requestFinish, the confirmation dialog text and removeParticipants all
     * read this set.
     */
    protected Set<ThreadRecipient> participants = new HashSet<ThreadRecipient>();
    /**
     * buildDialog reads these for DIALOG_ID_OFFLINE, so they must be assigned before that dialog
     * is shown.
     */
    protected String dialogTitle;
    protected String dialogMessage;
    /**
     * Runs after each load whose result is accepted; see setPendingUpdate.
     */
    protected Runnable pendingRunnable;
    private ListView participantListView;
    private Long outboundThreadId;
    private CountProvider hostActivity;
    private StandardMessageCard attachCard;
    private EvernoteTextView emptyStateText;
    private LinearLayout footerLayout;
    private FrameLayout messageCardContainer;
    /**
     * The load in flight, kept so that a new loadData call can cancel it.
     */
    private MessageThreadInfoAsyncTask loadTask;
    /**
     * Names of adapters that populateAdapters skips; excludeAdapter fills this list.
     */
    private List<String> excludedAdapterNames = new ArrayList<String>();
    /**
     * True while a removal is in flight, so a second removeParticipants call returns early.
     */
    protected boolean participantsUpdating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (debugBuild) {
            log.debug("onCreate - savedInstanceState is null = " + (savedInstanceState == null), null);
        }
        setParentFragment(mActivity, (EvernoteFragment) getParentFragment());
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog result;
        switch (id) {
            // A spinner the user cannot cancel, shown while UpdateParticipantsAsyncTask runs.
            case DIALOG_ID_DELETE_STATUS:
                SpinnerProgressDialog dialog = new SpinnerProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(R.string.removing));
                dialog.setCancelable(false);
                dialog.setOnCancelListener(new CancelExitListener(this));
                result = dialog;
                break;
            // Shared by the offline case and by removal failures; its title and message come from
            // the fields set just before it is shown.
            case DIALOG_ID_OFFLINE:
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                builder.setTitle(dialogTitle)
                        .setMessage(dialogMessage).setNegativeButton(R.string.ok,
                        new InfoDialogDismissListener(this, DIALOG_ID_OFFLINE))
                        .setPositiveButton(mActivity.getString(R.string.try_again).toUpperCase(),
                                new RetryRemoveParticipantsListener(this));
                result = builder.create();
                break;
            case DIALOG_ID_PROCESSING: {
                // Collects the names of the selected participants; the set's iteration order
                // decides the order of the names.
                ArrayList<String> participantsList = new ArrayList<String>();
                for (ThreadRecipient r : participants) {
                    participantsList.add(r.user.getName());
                }
                builder = new ENAlertDialogBuilder(mActivity);
                // Join the names as "a, b and c"
                String names;
                // requestFinish shows this dialog only when participants is non-empty, so that
                // path never takes the null branch.
                if (participantsList.isEmpty()) {
                    names = null;
                } else if (participantsList.size() > 1) {
                    String leadingNames = StringUtils.join(
                            participantsList.subList(0, participantsList.size() - 1), ", ");
                    names = String.format(mActivity.getString(R.string.name_list), leadingNames,
                            participantsList.get(participantsList.size() - 1));
                } else {
                    names = participantsList.get(0);
                }
                builder.setMessage(String.format(mActivity.getString(R.string.remove_chat_participant_message),
                        names));
                builder.setPositiveButton(R.string.ok,
                        new ConfirmRemoveThreadListener(this));
                builder.setNegativeButton(R.string.cancel,
                        new InfoDialogDismissListener(this, DIALOG_ID_PROCESSING));
                result = builder.create();
            }
            break;
            default:
                result = super.buildDialog(id);
        }
        return result;
    }

    @Override
    public int getDialogId() {
        return 4725;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (debugBuild) {
            log.debug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null), null);
        }

        // get fragment args
        Bundle args = getArguments();
        Object fromArgs = null;
        Object fromSavedInstance = null;
        if (args != null) {
            // Arguments take precedence over saved state; the stored value must be a Long, or the
            // cast below throws ClassCastException.
            fromArgs = args.get("ExtraThreadId");
        }
        fromSavedInstance = savedInstanceState != null ? savedInstanceState.get("SSThreadId") : null;

        // If neither source has an id, threadId stays null and loadData aborts, unless
        // setThreadIdsAndReload has already supplied an outbound id.
        threadId = (Long) (fromArgs != null ? fromArgs : fromSavedInstance);

        Tracker.trackPageView("/workChat_conversation_details");
        if (debugBuild) {
            log.debug("init - called", null);
        }

        // Grab some icons and colors
        backIcon = mActivity.getResources().getDrawable(R.drawable.ic_back_green);
        // Renders the check glyph from the PUCK font into a bitmap at the size of the h1
        // dimension.
        checkIcon = new BitmapDrawable(PuckIconRenderer.renderPuckIcon(activity,
                activity.getString(R.string.puck_check),
                FontFamily.PUCK,
                activity.getResources().getDimension(R.dimen.h1),
                R.attr.iconsPrimary));
        enabledGreyColor = mActivity.getResources().getColor(R.color.en_enabled_grey);
        blockRedColor = mActivity.getResources().getColor(R.color.work_chat_block_red);

        // if we were launched from the RemoveParticipantActivity, the title we want to display
        // is "Remove People"
        if (activity instanceof RemoveParticipantActivity) {
            setToolbarTitle(mActivity.getString(R.string.remove_people));
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.message_thread_info_layout,
                container, false);

        if (activity instanceof CountProvider) {
            hostActivity = (CountProvider) activity;

            int integer = hostActivity.size();

            view.setBackgroundResource(integer);
        }

        participantListView = (ListView) view.findViewById(R.id.message_thread_info_list_view);
        // Item clicks go to a ThreadInfoItemClickListener that is given this fragment.
        participantListView.setOnItemClickListener(new ThreadInfoItemClickListener(this));

        // Inflated without a parent; populateAdapters later fills it and places it in the footer.
        messageCardContainer = (FrameLayout) inflater.inflate(R.layout.work_chat_message_card, null, false);
        footerLayout = new LinearLayout(activity);
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The footer cannot be selected, and populateAdapters replaces its contents on each call.
        participantListView.addFooterView(footerLayout, null, false);

        // Starts the first load as soon as the views exist; the result fills participantListView
        // asynchronously.
        loadData(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null id is saved; onCreateView reads it back under the same key when the
        // arguments have none.
        if (threadId != null) {
            outState.putLong("SSThreadId", threadId);
        }
    }

    /**
     * populateAdapters checks for ExternalPeopleAdapter, BusinessUsersAdapter, NotesAdapter and
     * NotebooksAdapter, and it reads this list when a load result arrives.
     */
    public void excludeAdapter(String adapterName) {
        excludedAdapterNames.add(adapterName);
    }

    /**
     * -1 means unset, and loadData treats -1 as having no id.
     */
    protected long getOutboundThreadId2() {
        return outboundThreadId == null ? -1L : outboundThreadId;
    }

    @Override
    public void requestFinish() {
        // While participants are selected, closing waits on a confirmation dialog instead of
        // finishing at once.
        if (participants != null && participants.size() > 0) {
            betterShowDialog(DIALOG_ID_PROCESSING);
        } else {
            super.requestFinish();
        }
    }

    protected long getThreadId2() {
        return threadId == null ? -1L : threadId;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadInfoFragment";
    }

    /**
     * Reloads the thread info data.
     */
    public void refreshData() {
        // Keeps the current ids; loadData cancels any load still running.
        loadData(false);
    }

    protected void removeParticipants() {

        // Ignores repeated calls while a removal task is running.
        if (participantsUpdating) {
            return;
        }

        // When offline, shows the message with a try-again button and leaves participantsUpdating
        // false, so a later call can go ahead.
        if (DisplayUtils.isOffline(mActivity)) {
            dialogTitle = mActivity.getString(R.string.offline_title);
            dialogMessage = mActivity.getString(R.string.offline_message);
            betterShowDialog(DIALOG_ID_OFFLINE);
            return;
        }

        // The flag and the spinner are set before the task starts; both callbacks clear the flag.
        participantsUpdating = true;
        betterShowDialog(DIALOG_ID_DELETE_STATUS);

        ArrayList<Long> ids = new ArrayList<Long>();
        // Each participant's identity id is the id sent to the removal task and returned to the
        // caller.
        for (ThreadRecipient r : participants) {
            ids.add(r.identityId);
        }

        UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), threadId, new TaskCallback() {
            @Override
            public void onStart() {
                // The flag is cleared before the exit check, so it does not stay set after the
                // fragment has exited.
                participantsUpdating = false;
                if (mbIsExited) {
                    return;
                }
                betterRemoveDialog(DIALOG_ID_DELETE_STATUS);
            }

            @Override
            public void onFailure(Exception e, Object result) {
                participantsUpdating = false;
                if (mbIsExited) {
                    return;
                }
                betterRemoveDialog(DIALOG_ID_DELETE_STATUS);
                // This callback handles both outcomes: no exception with a non-null result counts
                // as success, and any other combination counts as failure.
                if (e == null && result != null) {
                    Intent intent = new Intent();
                    // The ids are copied into a long[] because the extra is sent as a primitive
                    // array; for example, ids [7, 9] become participants_removed = {7, 9}.
                    long[] participantsRemoved = new long[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        participantsRemoved[i] = ids.get(i);
                    }
                    intent.putExtra("participants_removed", participantsRemoved);
                    setResult(Activity.RESULT_OK, intent);
                    finishActivity();
                } else {
                    // failed to remove participants
                    log.debug("Failed to remove participants", e);
                    dialogTitle = "";
                    // The offline text is used only when the failure is a TException and the
                    // device is offline now; any other failure gets the generic error with an
                    // empty title.
                    if (e instanceof TException && DisplayUtils.isOffline(mActivity)) {
                        dialogTitle = mActivity.getString(R.string.offline_title);
                        dialogMessage = mActivity.getString(R.string.offline_message);
                    } else {
                        dialogTitle = "";
                        dialogMessage = mActivity.getString(R.string.error_message_generic);
                    }
                    betterShowDialog(DIALOG_ID_OFFLINE);
                }
            }
        });

        // The ids are handed to the task before it starts, and the callback reuses the same list
        // to build the result.
        task.setParticipantsToRemove(ids);
        // The shared thread pool lets this task run without queuing behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Style the text: {@code applyHighlightedText (myTextView, R.string.string_resource_with_placeholder);}
     *
     * @param textView    the {@code EvernoteTextView} whose text you want styled.
     * @param stringResId the {@code int} Android resource ID of the string you want to style.
     */
    private void applyHighlightedText(EvernoteTextView textView, int stringResId) {
        String rawString = activity.getString(stringResId);

        String placeHolderREplacement = activity.getString(R.string.puck_share_notebook);
        // Position of the placeholder; the resource must contain %s, or this is -1 and the setSpan
        // calls below throw.
        int placeHolderIndex = rawString.indexOf("%s");
        // Every %s is replaced, but spans are set only around the first one, and they cover
        // exactly one character, so they fit only a one-character glyph.
        String replacedString = rawString.replace("%s", placeHolderREplacement);
        SpannableStringBuilder spannableEmptyState = new SpannableStringBuilder(replacedString);

        Typeface puckFont = FontFamily.PUCK.getTypeface(Evernote.getAppContext());
        // Keeps the text at the view's current size in pixels, since false means the size is not
        // in dip.
        AbsoluteSizeSpan s24SizeSpan = new AbsoluteSizeSpan((int) textView.getTextSize(), false);
        TypefaceSpan rviSpan = new TypefaceSpan(puckFont);
        ForegroundColorSpan elephantSpan = new ForegroundColorSpan(
                activity.getResources().getColor(
                        R.color.pref_dark_elephant));
        RelativeSizeSpan icnSizeSpan = new RelativeSizeSpan(1.5f);

        // Example: for "Tap %s here" the placeholder is at 4, so the sized text is 0..4, the glyph
        // 4..5 and the rest 5..10.
        spannableEmptyState.setSpan(s24SizeSpan, 0, placeHolderIndex, 0);
        spannableEmptyState.setSpan(rviSpan, placeHolderIndex, placeHolderIndex + 1, 0);
        spannableEmptyState.setSpan(elephantSpan, placeHolderIndex, placeHolderIndex + 1, 0);
        // The glyph is drawn in the PUCK font, coloured, and 1.5 times the size of the text around
        // it.
        spannableEmptyState.setSpan(icnSizeSpan, placeHolderIndex, placeHolderIndex + 1, 0);
        spannableEmptyState.setSpan(s24SizeSpan, placeHolderIndex + 1, replacedString.length(), 0);

        textView.setText(spannableEmptyState);
    }

    /**
     * Loads the message thread data in a separate thread.
     *
     * @param calledFromInit True if this method was called while creating the view or false otherwise.
     */
    private void loadData(boolean calledFromInit) {
        if (debugBuild) {
            log.debug("loadData - calledFromInit = " + calledFromInit, null);
        }

        // Cancels a running load so that only the newest request goes on to deliver results; the
        // result handler also checks the ids again.
        if (loadTask != null) {
            if (debugBuild) {
                log.debug("loadData - called; mMessageThreadInfoAsyncTask is not null; canceling existing task", null);
            }

            loadTask.cancel(true);
            loadTask = null;
        }

        final FragmentActivity parent = getParentActivity();

        // Without a host activity the task cannot be built, so nothing is loaded.
        if (parent == null) {
            log.error("loadData - getFragmentParentActivity() returned null; aborting", null);
            return;
        }

        // This flag ends up true exactly when no thread id is set, and it is passed to the task.
        boolean loadScreenSharedThread = true;

        if (loadScreenSharedThread) {
            final long threadId2 = getThreadId2();
            final long outboundThreadId2 = getOutboundThreadId2();
            loadScreenSharedThread = threadId2 < 0L; //need to give this info to the loader
        }

        // Use the thread id if it is set, otherwise the outbound thread id.
        long threadIdForInfoRequest = getThreadId2();

        // Example: threadId null and outboundThreadId 42 gives 42; threadId 10 gives 10 whatever
        // the outbound id; both unset gives -1, and the load aborts.
        final long outboundThreadId2 = getOutboundThreadId2();
        boolean outboundThread = threadIdForInfoRequest < 0L;
        threadIdForInfoRequest = outboundThread ? outboundThreadId2 : threadIdForInfoRequest;

        if (threadIdForInfoRequest == -1L) {
            log.error("loadData - threadIdForInfoRequest is -1L; aborting", null);
            return;
        }

        // Shows progress before the task starts; both callbacks hide it again.
        updateProgressBar(true);

        loadTask = new MessageThreadInfoAsyncTask(parent, getAccount(), threadIdForInfoRequest,
                loadScreenSharedThread, new TaskCallback() {
            @Override
            public void onStart() {
                updateProgressBar(false);
            }

            @Override
            public void onFailure(Exception exception, Object result) {
                final ThreadInfo result1 = (ThreadInfo) result;
                // A null result leaves the list and threadInfo unchanged.
                if (result1 == null) {
                    log.error("loadData/result - data is null; aborting", null);
                    return;
                }

                // Get parent activity for the fragment
                final Activity fpa = getParentActivity();
                if (fpa == null) {
                    log.error("loadData/result - getFragmentParentActivity() is null; aborting",
                            null);
                    return;
                }

                // Drops results that arrive after the fragment was detached, or while it is being
                // removed.
                final boolean isFragmentCurrent = isAdded() && !isRemoving();
                if (!isFragmentCurrent) {
                    log.error("loadData/result - fragment is not added or is being removed;"
                            + " aborting", null);
                    return;
                }

                // Stored before the id check below, so threadInfo may hold a result that is not
                // displayed.
                threadInfo = result1;

                // Runs before the id check, so it also runs for a result that is then dropped; it
                // is not cleared, so it runs again after each later load until
                // setPendingUpdate(null).
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                }

                // An owner's result is matched against the outbound id, and anyone else's against
                // the thread id; a mismatch drops the result without touching the list.
                if (threadInfo.isOwner) {
                    if (threadInfo.threadId != getOutboundThreadId2()) {
                        log.warn("loadData/result - getOutboundThreadId() and result.threadId"
                                + " do not match; aborting", null);
                        return;
                    }
                } else {
                    if (threadInfo.threadId != getThreadId2()) {
                        log.warn("loadData/result - getThreadId() and result.threadId do not"
                                + " match; aborting", null);
                        return;
                    }
                }

                updateProgressBar(false);
                populateAdapters(threadInfo.threadUsers, threadInfo.leftUsers, threadInfo.notebookItems,
                        threadInfo.noteItems);
            }
        });

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Populates the list view adapters with data.
     *
     * @param participants   the data for the Participants adapter
     * @param externalPeople the data for the External People adapter
     * @param notebooks      the data for the Notebooks adapter
     * @param notes          the data for the Notes adapter
     */
    protected void populateAdapters(final List<ThreadRecipient> participants, List<ThreadRecipient> externalPeople,
                                    final List<ThreadInfoAdapter.ThreadInfoItem> notebooks,
                                    final List<ThreadInfoAdapter.ThreadInfoItem> notes) {
        // Adapters are added in a fixed order: external people, business users, notes, notebooks.
        listAdapter = new MergeAdapter(activity);

        FragmentActivity parent = getParentActivity();

        Resources res = activity.getResources();

        // Determine which adapters we actually have data to populate.
        boolean hasExternalPeople = externalPeople != null && externalPeople.size() > 0;
        boolean hasParticipants = participants != null && participants.size() > 0;
        boolean hasNotes = notes != null && notes.size() > 0;
        boolean hasNotebooks = notebooks != null && notebooks.size() > 0;

        // skip the adapters that have been excluded
        hasExternalPeople = hasExternalPeople && !excludedAdapterNames.contains("ExternalPeopleAdapter");
        hasParticipants = hasParticipants && !excludedAdapterNames.contains("BusinessUsersAdapter");
        hasNotes = hasNotes && !excludedAdapterNames.contains("NotesAdapter");
        hasNotebooks = hasNotebooks && !excludedAdapterNames.contains("NotebooksAdapter");

        // Determine which of the adapters we're going to display and what the last adapter is, so that
        // we can hide the last divider of that one
        int totalAdapters = (hasParticipants ? 1 : 0) +
                (hasExternalPeople ? 1 : 0) +
                (hasNotes ? 1 : 0) +
                (hasNotebooks ? 1 : 0);
        int adapterIndex = 0;

        // The External People adapter
        if (hasExternalPeople) {
            ThreadInfoAdapter externalPeopleAdapter;
            String peopleAdapterHeader;
            // Business accounts label this section as external people, other accounts simply as
            // people.
            if (getAccount().getInfo().isBusinessUser()) {
                peopleAdapterHeader = res.getString(R.string.message_thread_info_external);
            } else {
                peopleAdapterHeader = res.getString(R.string.message_thread_info_people);
            }
            externalPeopleAdapter = new ThreadInfoAdapter(parent, getAccount(),
                    peopleAdapterHeader, externalPeople);
            listAdapter.addAdapter(adapterIndex, "ExternalPeopleAdapter", externalPeopleAdapter);
            externalPeopleAdapter.setHideLastDivider(adapterIndex + 1 == totalAdapters);

            // Remove buttons appear only when RemoveParticipantActivity is the host; notes and
            // notebooks never get them.
            externalPeopleAdapter.setShowRemoveButtons(activity instanceof RemoveParticipantActivity);
            adapterIndex++;
        }

        // The Team Participants adapter
        if (hasParticipants) {
            ThreadInfoAdapter businessUsersAdapter = new ThreadInfoAdapter(parent, getAccount(),
                    getAccount().getInfo().getBusinessName(), participants);
            listAdapter.addAdapter(adapterIndex, "BusinessUsersAdapter", businessUsersAdapter);

            businessUsersAdapter.setHideLastDivider(adapterIndex + 1 == totalAdapters);

            businessUsersAdapter.setShowRemoveButtons(activity instanceof RemoveParticipantActivity);
            adapterIndex++;
        }

        // The Notes adapter
        if (hasNotes) {
            final ThreadInfoAdapter notesAdapter = new ThreadInfoAdapter(parent, getAccount(),
                    res.getString(R.string.message_thread_info_notes), notes);
            listAdapter.addAdapter(adapterIndex, "NotesAdapter", notesAdapter);

            notesAdapter.setHideLastDivider(adapterIndex + 1 == totalAdapters);
            adapterIndex++;
        }

        // The Notebooks adapter
        if (hasNotebooks) {
            final ThreadInfoAdapter notebooksAdapter = new ThreadInfoAdapter(parent, getAccount(),
                    res.getString(R.string.message_thread_info_notebooks), notebooks);
            listAdapter.addAdapter(adapterIndex, "NotebooksAdapter", notebooksAdapter);

            notebooksAdapter.setHideLastDivider(adapterIndex + 1 == totalAdapters);
        }

        // Now add the message card unless we're on a large device or it is turned off for the account
        if (!DisplayUtil.isTablet2() && !getAccount().getSettings().sharedAttachmentInChat.getValue()) {
            // Clearing first detaches the reused card container or text view, which addView below
            // would otherwise reject because the view already has a parent.
            footerLayout.removeAllViews();

            View view = null;

            // With no notes and no notebooks the full message card is shown; otherwise only the
            // short highlighted hint text.
            if (!hasNotes && !hasNotebooks) {
                // The card is built once and reused; its actions report no targets and accept any
                // action.
                if (attachCard == null) {
                    attachCard = new StandardMessageCard(activity, getAccount(),
                            R.string.messagecard_attach_note_or_nb_title,
                            R.string.messagecard_attach_note_or_nb_body,
                            0);

                    attachCard.setDismissible(false);
                    attachCard.setTitleGravity(1);
                    attachCard.setBodyGravity(1);
                    attachCard.setActions(new Card.CardAction() {
                        @Override
                        public String getActionText(int clicktarget) {
                            return null;
                        }

                        @Override
                        public boolean performAction(int action) {
                            return true;
                        }

                        @Override
                        public int size() {
                            return 0;
                        }
                    });
                }

                // Each call creates a new card view, so the old one is removed first.
                messageCardContainer.removeAllViews();
                messageCardContainer.addView(attachCard.createView(activity, null, messageCardContainer));

                view = messageCardContainer;
                EvernoteTextView body = (EvernoteTextView) view.findViewById(R.id.body);

                // The body view inside the card gets the placeholder glyph styling.
                applyHighlightedText(body, R.string.tooltip_attach_note_or_nb);
            } else {
                // Created and styled once; the footer padding is set only on this first creation.
                if (emptyStateText == null) {
                    emptyStateText = new EvernoteTextView(activity);
                    emptyStateText.setTypeface(FontFamily.ROBOTO_LIGHT.getTypeface(getContext()));
                    emptyStateText.setTextSize(12f);
                    emptyStateText.setTextColor(activity.getResources().getColor(
                            R.color.en_enabled_grey));
                    // 20dp in pixels, with the top at 1.5 times that, which is 30dp.
                    int padding = DisplayUtils.dpToPixels(20f);
                    footerLayout.setPadding(padding, (int) (1.5f * padding), padding, padding);

                    applyHighlightedText(emptyStateText, R.string.tooltip_attach_note_or_nb);
                }

                view = emptyStateText;
            }

            footerLayout.addView(view);
        }

        // Detaches the previous MergeAdapter before the one built above is attached.
        participantListView.setAdapter(null);
        participantListView.setAdapter(listAdapter);
    }

    /**
     * Helper method that convert the calls from a non-UI thread to a UI thread.
     *
     * @param showProgress True to show the progress bar, false to hide the progress bar.
     */
    protected void updateProgressBar(final boolean showProgress) {
        // On the main thread the window update happens at once; from a background thread it is
        // posted to the host activity, or dropped with a warning if there is no host.
        if (DisplayUtils.isMainThread()) {
            updateWindowFocus(showProgress);
        } else {
            Activity fpa = getParentActivity();

            if (fpa == null) {
                log.warn("updateProgressBarVisiblityOnUIThread - called from background thread"
                        + " and getFragmentParentActivity() returned null", null);
                return;
            }

            fpa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateWindowFocus(showProgress);
                }
            });
        }
    }

    /**
     * Replaces both ids and reloads; for threads the user owns, the result is then expected to
     * carry outboundThreadId.
     */
    public void setThreadIdsAndReload(long threadId, long outboundThreadId) {
        this.threadId = threadId;
        this.outboundThreadId = outboundThreadId;
        loadData(false);
    }


    /**
     * An action to run once the thread's info has been (re)loaded (for example the update after
     * participants were added); null clears it.
     */
    public void setPendingUpdate(Runnable update) {
        pendingRunnable = update;
    }
}
