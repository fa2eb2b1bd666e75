/*
 * Runs one chat screen under a parent thread fragment: with no known thread it shows a recipient
 * picker, otherwise the conversation, plus a compose bar with an optional note or notebook
 * attachment. Refresh requests become Bundles in pendingRefreshBundles, merged by a RefreshWorker
 * whose step loads thread, participants and messages from the message store, posts the view
 * updates to handler and waits on a semaphore until they run. Sending passes sendMessageText's
 * checks and dialogs; sendMessageInternal then builds an escaped, size-limited body that
 * SendMessageTask queues. threadId and outboundThreadId drive most methods: -1 means none, and -2
 * in a refresh request means keep the current value.
 */
package com.evernote.messaging;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.HackedSnackbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.EvernoteService;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.SpotlightManager;
import com.evernote.help.TutorialManager;
import com.evernote.messages.Card;
import com.evernote.messages.FLEPromotionDialogActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.messages.StandardMessageCard;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.note.composer.richtext.RichTextUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.ProfileActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.LinkedNoteListCursor;
import com.evernote.ui.helper.NotebookHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.notebook.SharePermissionDialog;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.util.AppComponents;
import com.evernote.util.DialogHelper;
import com.evernote.util.EditTextUtil;
import com.evernote.util.FeatureFlags;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.MenuUtil;
import com.evernote.util.ThreadUtils;
import com.evernote.util.TimeUtils;
import com.obnevio.discoveryinxiang.util.DiscoveryUtil;

import app.config2.ConfigManager;
import services.ServiceLocator;
import logging.Logger2;
import lookup.ContactSource;
import messages.AttachmentType;
import messages.Message2;
import com.evernote.android.room.entity.MessageAttachment;
import messages.CreateThreadRequest2;
import messages.MessageThread;
import presence.PresenceInfo;
import presence.PresenceTracker;
import profile.BusinessCheckCallback;
import app.recipient.ProviderType;
import app.recipient.UserProfileProvider;
import app.tortavex.StyleableAttrs;
import app.auth.Contact2;
import app.auth.ContactType;
import app.auth.NotePrivilege;
import app.auth.SharePrivilege;
import app.auth.NotebookRestrictions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Acts as its own MessageCallback, so SendMessageTask reports back through onSuccess and onError,
 * which both reset sendInProgress. As RecipientFieldListener it keeps participants in step with
 * the chips in recipientField. As DialogClickListener it receives button clicks from dialog
 * fragments, handling the set-password dialog itself and passing every other dialog's click back
 * to that dialog.
 */
public class MessageThreadChatFragment extends EvernotePageFragment implements MessageCallback, RecipientField.RecipientFieldListener, EvernoteDialogFragment.DialogClickListener {
    protected static final Logger2 logger = new Logger2("MessageThreadChatFragment", null);
    /**
     * One hour. checkNameCardPrompt shows the name card to an invited user only when more than
     * this long has passed since nameCardLastShown; a timestamp still at its default is treated as
     * now, so that check falls inside the window.
     */
    public static final long recentWindowMillis = TimeUtils.hoursToMillis(1);
    /**
     * Period of refreshRunnable: while the fragment is resumed, the message list's views are
     * invalidated every 60000 ms so their rows are redrawn.
     */
    protected static int refreshIntervalMs = 60000;
    /**
     * Deferred check whether a thread has shared-with-me content. updateThreadId creates it only
     * while the shared-with-me tip has not been shown; refreshMessagesInternal evaluates it once
     * with blockingGet and then clears it, so each thread change asks at most once.
     */
    private io.reactivex.Single<Boolean> sharedWithMeSingle;

    /**
     * Records the user's answer to the business-sharing confirmation (dialog 3827). A null type
     * records nothing; NOTE maps to the note event and every other type to the notebook event.
     */
    public static void trackBusinessShare(AttachmentType type, boolean shareOutside) {
        if (type == null) {
            return;
        }
        Tracker.trackEventWithExtra(
                "workChat",
                type == AttachmentType.NOTE ? "share_note_outside_business" : "share_notebook_outside_business",
                shareOutside ? "share_outside" : "cancel",
                (String) null);
    }

    protected ListView messageList;
    protected ViewGroup attachmentLayout;
    protected TextView attachmentIcon;
    protected TextView attachmentTitleView;
    /**
     * Volatile because background work reads it (SendMessageTask, checkAttachmentPermissions)
     * while the refresh step may rewrite it through resolveGuid or fetchLinkedNotebookGuid.
     */
    protected volatile String attachmentGuid;
    boolean attachmentIsLinked;
    boolean attachmentIsBusiness;
    /**
     * Set from the bundle only for NOTEBOOK attachments. When the attachment guid resolves to
     * null, refreshMessagesInternal uses it to look up the local notebook guid in
     * remote_notebooks, and checkAttachmentPermissions reads the notebook's sharing restrictions
     * through it.
     */
    private String linkedNotebookGuid;

    protected String attachmentTitle;
    protected String attachmentNotebookGuid;
    protected TextView permissionsText;
    protected TextView permissionsExplanationText;
    protected View permissionsExplanationLine;
    protected LinearLayout permissionsLayout;
    protected LinearLayout permissionsExplanationLayout;
    protected volatile String threadName;
    /**
     * Once true the attachment bar stays hidden: checkAttachmentPermissions hides it and returns
     * early, and updateComposeHint no longer offers attachment text. The dismiss button and every
     * successful send in onSuccess set it; saved instance state restores it.
     */
    protected boolean attachmentDismissed;
    protected AttachmentType attachmentType;
    protected RecipientField recipientField;
    private View mFocusStealer;
    protected ListView suggestionsList;
    protected LabeledViewPresenceLayout presenceLayout;
    protected MergeAdapter mergeAdapter;
    protected ViewGroup startChatLayout;
    protected List<ThreadInfo2> threadsByName;
    /**
     * Read by updateEmptyState, where a non-empty list of suggested chats keeps the empty-chat
     * card hidden.
     */
    protected List<ThreadInfo2> suggestedThreads;
    /** Suggested chats at the top of the new-chat suggestion list (SuggestedThreadsLoader). */
    protected MessageThreadListAdapter suggestedAdapter;
    /** Suggested people for shared content, under the suggested chats (SuggestedThreadsLoader). */
    protected MessageThreadListFragment.SuggestedPeopleAdapter suggestedPeopleAdapter;
    /**
     * Holds a MessageThreadListAdapter; within this class only updateEmptyState reads it, to check
     * whether it is empty.
     */
    protected MessageThreadListAdapter threadListFragment;
    /**
     * Created lazily, either by onSuccess after a first send or by the refresh step's UI runnable,
     * and afterwards updated in place through updateData. loadFromBundle sets it to null when
     * switching to a different existing thread, so the next refresh builds a fresh adapter and
     * scrolls to the last read message.
     */
    protected volatile MessageThreadAdapter messagesAdapter;
    protected MessageThreadListAdapter threadListAdapter;
    protected View rootView;
    /**
     * Set by requestSendSync; handleIntent5 consumes it by delaying its next refresh by 2000 ms
     * and clearing it.
     */
    private boolean syncRequested;
    /**
     * Guards sendMessageInternal against overlapping sends: set just before SendMessageTask
     * starts, cleared by onSuccess, onError and the task's onCancelled.
     */
    protected boolean sendInProgress;

    private FrameLayout cardViewHolder;
    protected FrameLayout fleCardContainer;
    protected View nameCardView;

    protected String warningMessage;
    private View bottomBar;
    private EditText composeText;
    private Button sendButton;

    /**
     * Request that creates or addresses the thread. sendMessageInternal builds it on the first
     * send: with threadId below zero it carries the participant contacts, otherwise the thread id.
     * loadFromBundle resets it when moving between threads.
     */
    protected CreateThreadRequest2 pendingMessage;

    protected Handler handler;
    protected StandardMessageCard nameCard;

    /**
     * Recipients carried in from saved state or from the EXTRA_RECIPIENTS bundle entry.
     * loadFromBundle adds each one to recipientField and then clears the array;
     * onSaveInstanceState refills it from the field.
     */
    private Parcelable[] mSavedRecipients;

    /**
     * Set by handleIntent5 when a broadcast arrives while the activity is not visible; onResume
     * then runs one refresh and clears it.
     */
    private boolean refreshAfterOnResume;

    protected String topicName;

    /**
     * Bytes taken by the <msg></msg> wrapper around a body: 11 in UTF-8, with 10 as the fallback
     * if encoding fails. Both the compose input filter and sendMessageInternal subtract it from
     * 2048, so the escaped text may use 2037 bytes.
     */
    private int messageOverheadBytes;

    /**
     * Passed to MessageThreadAdapter; set from EXTRA_OPEN_NOTES_IN_FULLSCREEN and kept across
     * saved state.
     */
    protected boolean openNotesFullscreen;

    /**
     * Formats plural strings for the block-menu title and the business-sharing question; obtained
     * at the start of onCreate, before any menu update or dialog can use it.
     */
    private PluralFormatter pluralFormatter;

    // 0: no attachment hint, 1: replying to an attachment, 2: sending a note, 3: sending a notebook
    private int composeHintMode;

    /**
     * Link back to the parent MessageThreadFragment, set by setThreadFragmentInterface. Callers
     * cast it to ThreadFragmentInterfaceImpl to reach the fragment; refreshActionBarTitle2 fetches
     * it from parentFragment while it is still null.
     */
    private MessageThreadFragment.ThreadFragmentInterface threadFragmentInterface;

    /**
     * Server thread id: -2 until the first load, -1 when there is none, and refresh requests use
     * -2 to mean leave unchanged. Most changes go through updateThreadId, which also notifies the
     * parent fragment.
     */
    protected volatile long threadId = -2;
    /**
     * Local id of a thread created on this device. While threadId is below zero, each refresh
     * looks for a server thread whose original_outbound_thread_id matches it, and drafts and
     * queued messages are keyed by it.
     */
    protected volatile long outboundThreadId = -2;
    /**
     * Fail type read from the outbound thread. Any value other than NONE hides the bottom bar in
     * updateComposeEnabled and, while the picker is hidden, raises dialog 3829.
     */
    protected ContactSource threadFailState = ContactSource.NONE;
    /**
     * Outbound id for which dialog 3829 was last raised; saved and restored with instance state.
     */
    protected volatile long mFailedContactsOutboundThreadId = -2;

    /**
     * Notebook share privilege granted to recipients; notePermission below is its note
     * counterpart. Dialog 3826 changes both as a pair, and SendMessageTask copies the one matching
     * the attachment type into the outgoing attachment.
     */
    protected SharePrivilege canSendToRecipientsPrivilege = SharePrivilege.FULL_ACCESS;
    protected NotePrivilege notePermission = NotePrivilege.FULL_ACCESS;
    /**
     * Comes from loadParticipants for an existing thread and is true for new threads. It gates
     * compose and send and feeds canRenameThread; volatile because the refresh step writes it
     * while UI code reads it.
     */
    private volatile boolean canSendToRecipients = false;
    private volatile boolean canRenameThread = false;
    /**
     * Recipients of the current chat. The refresh step replaces the whole list with what the store
     * loads, while refreshRecipients and the RecipientField callbacks edit it in place.
     * FindThreadForRecipientsTaskImpl compares its contents with the list the task started from,
     * to detect edits made in the meantime.
     */
    protected volatile ArrayList<ThreadRecipient> participants = new ArrayList<>();
    /**
     * People seen viewing the thread. getMessages fills it; the same set is kept while the thread
     * is unchanged, and a new set is used when the thread changes.
     */
    protected volatile Set<ThreadRecipient> viewers = new HashSet<ThreadRecipient>();
    protected volatile ContactNameUtil.NameSearchResult contactInfo;
    /**
     * Pending messages shown after the stored ones. onSuccess appends each sent message and every
     * refresh replaces the list with the store's pending messages. hasNonReshareMessages scans it
     * to refuse adding or removing people.
     */
    protected ArrayList<PendingMessage> reshareMessages = new ArrayList<PendingMessage>();
    /**
     * Attachments seen in the loaded messages, cleared and refilled on each refresh.
     * sendMessageText skips the business confirmation when the current attachment guid is already
     * among them.
     */
    private HashSet<MessageAttachment> attachmentMessageIds = new HashSet<MessageAttachment>();

    /**
     * True while the first-send privilege check is still owed. sendMessageText runs the check in
     * the background, sets this to false, and then either shows dialog 3834 or calls itself again
     * with the same text. Saved with instance state.
     */
    protected boolean firstSendCheckDone = true;

    /**
     * Merges queued refresh Bundles and runs refreshMessagesInternal for them; built in onCreate
     * and cancelled in onDestroy. queueRefresh tolerates it being null, leaving the Bundle in the
     * queue.
     */
    private RefreshWorker<Queue<Bundle>> refreshDispatcher;
    private int refreshQueueLimit = 200;
    /**
     * Shared between queueRefresh and the worker's process step. Both lock on the queue object
     * itself, so Bundles added from any thread are drained together into one refresh.
     */
    private final Queue<Bundle> pendingRefreshBundles = new LinkedList<>();

    /**
     * Attached to the permissions row only when checkAttachmentPermissions allows sharing; it
     * opens the share-permission picker (dialog 3826) unless the parent fragment has exited.
     */
    protected View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isParentFragmentExited()) {
                return;
            }
            betterShowDialog(3826);
        }
    };

    protected AtomicReference<Intent> pendingIntent = new AtomicReference<>();

    /**
     * For the view_attachment_permissions item, starts the stored pendingIntent after adding the
     * account extra to it. Returns false for every item.
     */
    protected PopupMenu.OnMenuItemClickListener attachmentMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == com.obnevio.evertask.R.id.view_attachment_permissions
                    && pendingIntent.get() != null) {
                AppComponents.accountManager().putAccountExtra(pendingIntent.get(), getAccount());
                activity.startActivity(pendingIntent.get());
            }
            return false;
        }
    };

    /**
     * Presence avatars carry their Avatar as the view tag; a click turns that Avatar into a
     * RecipientItem chip in the recipient field.
     */
    protected final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null && view.getTag() instanceof Avatar) {
                recipientField.addRecipient(new RecipientItem((Avatar) view.getTag()));
            }
        }
    };

    /**
     * The loaded viewers are applied to presenceLayout through runOnUiThread, and skipped once the
     * parent fragment has exited.
     */
    private final PresenceTracker.ViewersListener mUpdateDetail = new PresenceTracker.ViewersListener() {
        @Override
        public void onViewersLoaded(final PresenceInfo info) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isParentFragmentExited()) {
                        presenceLayout.setViewers(info.viewers, avatarClickListener);
                    }
                }
            });
        }
    };

    /**
     * The plural formatter is fetched before super.onCreate. The refresh worker is created here,
     * so queueRefresh calls made earlier only add to pendingRefreshBundles, and the next submit
     * drains them together with the new request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pluralFormatter = ServiceLocator.INSTANCE.get(this, PluralFormatterProvider.class).getFormatter();

        super.onCreate(savedInstanceState);
        refreshDispatcher = new RefreshWorker<Queue<Bundle>>(refreshQueueLimit, true) {
            @Override
            public void process(Queue<Bundle> rawWork) {
                // Merges every queued Bundle into one refresh: scroll and refreshUIElements are
                // OR-ed, while the ids and the recipient-field flag come from the Bundles that
                // carry ids. Starting values of -2 mean no id change. For example, {threadId 5},
                // then {scroll true}, then {outboundThreadId 9} yields scroll true, threadId 5 and
                // outboundThreadId 9.
                long threadId;
                long outboundThreadId;
                boolean fromRecipientField;
                boolean scroll;
                boolean refreshUIElements;

                synchronized (rawWork) {
                    scroll = false;
                    refreshUIElements = false;
                    threadId = -2;
                    outboundThreadId = -2;
                    fromRecipientField = false;

                    while (!rawWork.isEmpty()) {
                        Bundle intentExtras = rawWork.poll();
                        scroll |= intentExtras.getBoolean("scroll", false);

                        if (intentExtras.containsKey("threadId") || intentExtras.containsKey("outboundThreadId")) {
                            // getLong falls back to the value merged so far, so a Bundle carrying
                            // only one of the two ids keeps the other from earlier Bundles. The
                            // recipient-field flag, however, is taken from this Bundle alone.
                            threadId = intentExtras.getLong("threadId", threadId);
                            outboundThreadId = intentExtras.getLong("outboundThreadId", outboundThreadId);
                            fromRecipientField = intentExtras.getBoolean("updatedFromRecipientField", false);
                        }

                        refreshUIElements |= intentExtras.getBoolean("refreshUiElements", false);
                    }
                }

                // Runs after the lock is released, so queueRefresh can keep adding Bundles while
                // this refresh waits for its UI step.
                refreshMessagesInternal(scroll, threadId, outboundThreadId, refreshUIElements, fromRecipientField);
            }
        };

        // Registers the parent fragment that later receives the toolbar, title and intent calls
        // made through parentFragment.
        setParentFragment(mActivity, (EvernoteFragment) getParentFragment());

        // Fallback used when the wrapper's UTF-8 length cannot be computed; normally replaced by
        // 11 on the next line.
        messageOverheadBytes = 10;
        try {
            messageOverheadBytes = "<msg></msg>".getBytes("UTF-8").length;
        } catch (Exception e) {
        }
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadChatFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the views, restores saved state or reads the arguments, wires the compose and
        // recipient listeners, and queues the first refresh. Views are looked up first because the
        // restore step and loadFromBundle write into composeText and recipientField.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(com.obnevio.evertask.R.layout.message_thread_fragment, container, false);
        messageList = (ListView) rootView.findViewById(com.obnevio.evertask.R.id.message_list);
        cardViewHolder = (FrameLayout) rootView.findViewById(com.obnevio.evertask.R.id.card_view_holder);
        bottomBar = rootView.findViewById(com.obnevio.evertask.R.id.bottom_bar);
        composeText = (EditText) rootView.findViewById(com.obnevio.evertask.R.id.compose_text);
        sendButton = (Button) rootView.findViewById(com.obnevio.evertask.R.id.send_button);
        fleCardContainer = (FrameLayout) rootView.findViewById(com.obnevio.evertask.R.id.fle_card);
        attachmentLayout = (ViewGroup) rootView.findViewById(com.obnevio.evertask.R.id.new_attachment_layout);
        // Hidden until checkAttachmentPermissions decides what the bar shows.
        attachmentLayout.setVisibility(View.GONE);

        attachmentIcon = (TextView) attachmentLayout.findViewById(com.obnevio.evertask.R.id.attachment_icon);
        attachmentTitleView = (TextView) attachmentLayout.findViewById(com.obnevio.evertask.R.id.attachment_title);
        permissionsLayout = (LinearLayout) attachmentLayout.findViewById(com.obnevio.evertask.R.id.permissions_layout);
        permissionsText = (TextView) attachmentLayout.findViewById(com.obnevio.evertask.R.id.permissions_text);
        View dismissButton = attachmentLayout.findViewById(com.obnevio.evertask.R.id.dismiss);

        permissionsExplanationLayout = (LinearLayout) rootView.findViewById(com.obnevio.evertask.R.id.permissions_explanation_layout);
        permissionsExplanationText = (TextView) rootView.findViewById(com.obnevio.evertask.R.id.permissions_explanation_text);
        permissionsExplanationLine = rootView.findViewById(com.obnevio.evertask.R.id.permissions_explanation_text_line);

        // EXTRA_THEME 1 inflates the modal recipient stub; any other value, or missing arguments,
        // inflates the standard one. Either way the inflated layout supplies recipient_field,
        // which is found just below.
        int theme = (getArguments() != null) ? getArguments().getInt("EXTRA_THEME", 0) : 0;

        if (theme == 1) {
            ViewStub recipStub = (ViewStub) rootView.findViewById(com.obnevio.evertask.R.id.recipient_field_stub_modal);
            recipStub.inflate();
        } else {
            ViewStub recipStub = (ViewStub) rootView.findViewById(com.obnevio.evertask.R.id.recipient_field_stub_standard);
            recipStub.inflate();
        }

        recipientField = (RecipientField) rootView.findViewById(com.obnevio.evertask.R.id.recipient_field);
        mFocusStealer = rootView.findViewById(com.obnevio.evertask.R.id.focus_stealer);
        startChatLayout = (ViewGroup) rootView.findViewById(com.obnevio.evertask.R.id.start_chat_layout);
        suggestionsList = (ListView) rootView.findViewById(com.obnevio.evertask.R.id.suggestions_list);

        if (savedInstanceState != null) {
            // Restored ids default to -1 (none), not the -2 of a freshly created fragment.
            threadId = savedInstanceState.getLong("SSThreadId", -1);
            outboundThreadId = savedInstanceState.getLong("SSOutboundThreadId", -1);
            mFailedContactsOutboundThreadId = savedInstanceState.getLong("SSmFailedContactsOutboundThreadId", -1);
            composeText.setText(savedInstanceState.getString("SSComposeDraft", ""));
            mSavedRecipients = savedInstanceState.getParcelableArray("SSRecipients");

            // Attachment state comes back only when a type was saved (a value of 0 or more). Each
            // privilege is restored for its own attachment type; an unknown stored value is logged
            // and the FULL_ACCESS default is kept.
            int iattachmentType = savedInstanceState.getInt("SSAttachmentType", -1);
            if (iattachmentType >= 0) {
                attachmentType = AttachmentType.findByValue(iattachmentType);
                attachmentGuid = savedInstanceState.getString("SSAttachmentGuid");
                attachmentTitle = savedInstanceState.getString("SSAttachmentTitle");
                attachmentDismissed = savedInstanceState.getBoolean("SSAttachmentDismissed");
                if (attachmentType == AttachmentType.NOTEBOOK) {
                    int permissionStatePos = savedInstanceState.getInt("SSNotebookAttachmentPermission", SharePrivilege.FULL_ACCESS.getValue());
                    SharePrivilege permissionState = SharePrivilege.findByValue(permissionStatePos);
                    if (permissionState != null) {
                        canSendToRecipientsPrivilege = permissionState;
                    } else {
                        logger.warn("onCreateView - bad value for notebook permission state in saved instance bundle: " + permissionStatePos, null);
                    }
                } else if (attachmentType == AttachmentType.NOTE) {
                    int permissionStatePos = savedInstanceState.getInt("SSNoteAttachmentPermission", NotePrivilege.FULL_ACCESS.getValue());
                    NotePrivilege permissionState = NotePrivilege.findByValue(permissionStatePos);
                    if (permissionState != null) {
                        notePermission = permissionState;
                    } else {
                        logger.warn("onCreateView - bad value for note permission state in saved instance bundle: " + permissionStatePos, null);
                    }
                }
            }
            openNotesFullscreen = savedInstanceState.getBoolean("SSOpenNotesInFullscreen", false);
            firstSendCheckDone = savedInstanceState.getBoolean("first_time_privilege_check", true);
        } else {
            // First creation: the arguments set the thread ids directly (fromRefresh false)
            // without queuing a refresh; refreshMessages2 further down then loads them.
            loadFromBundle(getArguments(), false);
        }

        // Created on the thread running onCreateView; the refresh step, the permission check and
        // the tasks post their view changes through it.
        handler = new Handler();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        composeText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // An editor action can arrive without a KeyEvent; that case returns false so the default
        // handling applies. Only the ACTION_DOWN of a send action or Enter sends, so the matching
        // key-up does not send a second time.
        composeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return false;
                }

                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (actionId == EditorInfo.IME_ACTION_SEND || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMessage();
                    return true;
                }

                return false;
            }
        });
        composeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button in step with the text length after every edit.
                updateSendButton((s == null) ? 0 : s.length());
            }
        });

        // Copies the existing filters into an array one slot longer and puts the length filter in
        // the last slot, so the earlier filters keep their positions.
        InputFilter[] currentFilters = composeText.getFilters();
        InputFilter[] adjustedFilters = new InputFilter[1 + currentFilters.length];

        int i = 0;
        int j = 0;

        for (InputFilter filter : currentFilters) {
            adjustedFilters[j++] = currentFilters[i++];
        }
        // limits the escaped message so that it fits into the message body together with the <msg> wrapper
        adjustedFilters[j] = new LayoutStrategy(2048 - messageOverheadBytes, false, new LayoutStrategy.Escaper() {
            // Escape text counted for a space that follows another space.
            private final char[] nbsp = "&#160;".toCharArray();

            @Override
            public char[] escape(final char c, final char prev) {
                // Characters outside printable ASCII (32..126) are counted as numeric character
                // references. For example, 'é' (233) becomes "&#233;", which is 6 characters.
                if (c > 126 || c < 32) {
                    return ("&#" + (int) c + ";").toCharArray();
                } else {
                    // A space that follows another space counts as "&#160;". For example, three
                    // spaces count as 1 + 6 + 6 = 13 characters.
                    if (c == 32 && prev == 32) {
                        return nbsp;
                    }
                    return XmlEscapes.ESCAPE_MAP.get(c);
                }
            }
        });
        composeText.setFilters(adjustedFilters);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Records a detach event for notes and notebooks, then marks the attachment
                // dismissed and queues a refresh. The refresh's UI step calls
                // checkAttachmentPermissionsAsync, which hides the bar because the attachment is
                // now dismissed.
                String ghostAction = null;
                if (attachmentType == AttachmentType.NOTE) {
                    ghostAction = "detach_note";
                } else if (attachmentType == AttachmentType.NOTEBOOK) {
                    ghostAction = "detach_notebook";
                }

                if (ghostAction != null) {
                    Tracker.trackEvent("workChat", "detach_content", ghostAction, 0);
                }

                attachmentDismissed = true;
                refreshMessages2(false);
            }
        });

        recipientField.setActivityInterface(this);
        recipientField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        recipientField.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit in the recipient field re-evaluates suggestions, compose state and the
                // empty-state card. Once the typed text is a complete email address the permission
                // check runs as well, since updateComposeEnabled and checkAttachmentPermissions
                // count such typed text as a recipient.
                updateSuggestions();
                updateComposeEnabled();
                updateEmptyState();

                if (!TextUtils.isEmpty(s.toString())
                        && Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    checkAttachmentPermissionsAsync();
                }
            }
        });

        // Chooses between the picker and the conversation layout before the first refresh is
        // queued.
        setupSuggestionList();
        refreshMessages2(false);

        // Page view: the conversation when a server thread id above zero is known, otherwise a
        // composer view named after the attachment type.
        if (threadId > 0) {
            Tracker.trackPageView("/workChat_conversation");
        } else if (attachmentType != null) {
            switch (attachmentType) {
                case NOTE:
                    Tracker.trackPageView("/workChat_composer_note");
                    break;
                case NOTEBOOK:
                    Tracker.trackPageView("/workChat_composer_notebook");
                    break;
                default:
                    Tracker.trackPageView("/workChat_composer_empty");
                    break;
            }
        } else {
            Tracker.trackPageView("/workChat_composer_empty");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The worker is cancelled and dropped; any later queueRefresh only adds to the queue.
        super.onDestroy();
        if (refreshDispatcher != null) {
            refreshDispatcher.cancel();
            refreshDispatcher = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes back from UserSetupActivity, started in onDialogClick, and continues
        // to the promotion dialog whatever the result. Request 4651 reloads the recipient field's
        // contacts on RESULT_OK (-1).
        switch (requestCode) {
            case 100:
                showFlePromotionDialog();
                break;
            case 4651:
                if (resultCode == -1) {
                    recipientField.reloadContacts();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A broadcast received while the activity was hidden left this flag set; catch up with one
        // refresh.
        if (refreshAfterOnResume) {
            refreshMessages2(false);
            refreshAfterOnResume = false;
        }

        // Starts the periodic redraw at once; onPause removes it so the cycle stops while paused.
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Redraws the visible rows and re-posts itself; onPause is what ends the cycle.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (messageList != null) {
                messageList.invalidateViews();
            }

            handler.postDelayed(refreshRunnable, refreshIntervalMs);
        }
    };

    /**
     * Attachment fields are written only when a type is set, matching the restore check in
     * onCreateView; both privileges are saved regardless of the attachment type.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("SSThreadId", threadId);
        savedInstanceState.putLong("SSOutboundThreadId", outboundThreadId);
        savedInstanceState.putString("SSComposeDraft", composeText.getText().toString());

        // The recipient chips are saved as a RecipientItem array; onCreateView reads them back
        // into mSavedRecipients.
        mSavedRecipients = new RecipientItem[recipientField.getRecipients().size()];
        recipientField.getRecipients().toArray(mSavedRecipients);
        savedInstanceState.putParcelableArray("SSRecipients", mSavedRecipients);

        if (attachmentType != null) {
            savedInstanceState.putInt("SSAttachmentType", attachmentType.getValue());
            savedInstanceState.putString("SSAttachmentGuid", attachmentGuid);
            savedInstanceState.putString("SSAttachmentTitle", attachmentTitle);
            savedInstanceState.putBoolean("SSAttachmentDismissed", attachmentDismissed);
            savedInstanceState.putInt("SSNotebookAttachmentPermission", canSendToRecipientsPrivilege.getValue());
            savedInstanceState.putInt("SSNoteAttachmentPermission", notePermission.getValue());
        }
        savedInstanceState.putBoolean("first_time_privilege_check", firstSendCheckDone);
        savedInstanceState.putBoolean("SSOpenNotesInFullscreen", openNotesFullscreen);
        savedInstanceState.putLong("SSmFailedContactsOutboundThreadId", mFailedContactsOutboundThreadId);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This fragment keeps workChatVisible true between onStart and onStop.
        getAccount().prefs().workChatVisible.set(true);

        // Restores the draft stored under the current server or outbound thread id.
        restoreDraft();
    }

    @Override
    public void onStop() {
        super.onStop();

        getAccount().prefs().workChatVisible.set(false);

        // Persists the compose text under the current ids; an empty box removes the stored draft.
        saveDraft();
    }

    /**
     * Synchronized entry point from the send button, the editor action and dialog 3834's Continue
     * button; it reads the compose box afresh on each call.
     */
    protected synchronized void sendMessage() {
        sendMessageText(readComposeText());
    }

    /**
     * When a hint mode is active and the box is empty, the hint itself becomes the message. For
     * example, with mode 2 (a note attached, hint take_a_look_at_this_note) and nothing typed, the
     * hint's text is sent and a send_attachment_accept_text event is tracked. Mode 0 returns the
     * typed text without tracking.
     */
    private String readComposeText() {
        Editable text = composeText.getText();
        int length = text.length();
        String message;
        String ghostAction;
        if (composeHintMode != 0) {
            if (length != 0) {
                message = text.toString();
                if (composeHintMode == 1) {
                    ghostAction = "reply_attachment_edit_text";
                } else {
                    ghostAction = "send_attachment_edit_text";
                }
            } else {
                // an empty compose box sends the suggested hint text
                message = composeText.getHint().toString();
                if (composeHintMode == 1) {
                    ghostAction = "reply_attachment_accept_text";
                } else {
                    ghostAction = "send_attachment_accept_text";
                }
            }
        } else {
            message = text.toString();
            ghostAction = null;
        }
        if (ghostAction != null) {
            Tracker.trackEvent("workChat", "ghost_text", ghostAction, 0);
        }
        return message;
    }

    /**
     * Runs the pre-send checks in order: empty text, recipients when the picker is showing, the
     * business-sharing confirmation, and the one-time privilege check. A check that needs the user
     * stops here and shows a dialog; the privilege check re-enters this method with the same text
     * when it passes.
     */
    protected void sendMessageText(final String message) {
        if (TextUtils.isEmpty(message)) {
            logger.warn("Can't send message: Message is empty", null);
            return;
        }

        if (sendInProgress) {
            logger.warn("Can't send message: Already sending an existing message.", null);
        }

        // With the picker showing, participants are rebuilt from the recipient chips, including a
        // typed address, before they are checked.
        if (startChatLayout.getVisibility() == View.VISIBLE) {
            refreshRecipients();

            if (participants.isEmpty()) {
                logger.warn("Can't send message with no recipients", null);
                betterShowDialog(3828);
                return;
            }

            boolean hasRemainingRecipient = false;

            // Removes the user's own entries in place through the iterator; if nobody else
            // remains, dialog 3837 is shown. For example, chips for the user and one colleague
            // leave one participant, and the send continues.
            Iterator<ThreadRecipient> it = participants.listIterator();
            while (it.hasNext()) {
                ThreadRecipient recipient = it.next();

                ContactType type = recipient.user.getType();
                String userId = recipient.user.getId();
                if (getAccount().contacts().isSelf(userId, type)) {
                    it.remove();
                    continue;
                }

                hasRemainingRecipient = true;
            }

            if (!hasRemainingRecipient) {
                logger.warn("You can't start a thread with yourself", null);
                betterShowDialog(3837);
                return;
            }

            // At most 49 other participants are allowed: 50 chips are rejected with dialog 3836,
            // while 49 pass.
            if (participants.size() > 49) {
                logger.warn("Thread can't have greater than 50 participants (including you)", null);
                betterShowDialog(3836);
                return;
            }

            // The parent's toolbar is refreshed to reflect the new participant list.
            if (threadFragmentInterface != null) {
                ((MessageThreadFragment.ThreadFragmentInterfaceImpl) threadFragmentInterface).getFragment().refreshToolbar();
            } else {
                logger.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null", null);
            }
        }

        // A visible attachment bar means this message carries the attachment; the same condition
        // decides whether the business confirmation can apply.
        boolean isFromNewRecipients = attachmentLayout.getVisibility() == View.VISIBLE;
        boolean attachmentSeenInThread = false;
        boolean needsConfirmation = (attachmentLayout.getVisibility() == View.VISIBLE);
        boolean confirmed = false;

        // Marks whether this attachment already appears in the loaded thread, in which case no
        // confirmation is asked.
        for (MessageAttachment m2 : attachmentMessageIds) {
            if (m2.getGuid().equals(attachmentGuid)) {
                attachmentSeenInThread = true;
            }
        }

        boolean manuallyContainsBusiness = false;
        // Only notes are tested: a note from a BUSINESS or UNKNOWN source, or one whose source
        // lookup throws, counts as business content.
        if (attachmentGuid != null) {
            if (attachmentType == AttachmentType.NOTE) {
                try {
                    NoteListCursor.NoteSourceType sourceType = getAccount().notes().getNoteSourceType(attachmentGuid);
                    if (sourceType == NoteListCursor.NoteSourceType.BUSINESS
                                    || sourceType == NoteListCursor.NoteSourceType.UNKNOWN) {
                        manuallyContainsBusiness = true;
                    }
                } catch (Exception e) {
                    logger.error(e, null);
                    manuallyContainsBusiness = true;
                }
            }
        }

        // Confirmation (dialog 3827) is needed when the attachment bar is visible, the account is
        // a business account with at least one recipient outside it, the attachment is new to this
        // thread, and it is business content. That dialog's OK sends through sendComposedMessage,
        // which skips the remaining checks.
        if ((needsConfirmation && canShareOutside() && !attachmentSeenInThread && manuallyContainsBusiness)) {
            confirmed = true;
        }

        if (confirmed) {
            betterShowDialog(3827);
            return;
        }

        // One-time privilege check off the UI thread. onPostExecute clears the flag and then
        // either shows the warning (dialog 3834, whose Continue calls sendMessage) or calls this
        // method again with the same text, which now passes this point.
        if (firstSendCheckDone) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return checkAttachmentPermissions();
                }

                @Override
                protected void onPostExecute(Boolean showDialog) {
                    firstSendCheckDone = false;

                    if (showDialog) {
                        betterShowDialog(3834);
                    } else {
                        sendMessageText(message);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return;
        }

        // For a new chat, FindThreadForRecipientsTaskImpl first looks for an existing thread with
        // these participants and queues a refresh, and postTask sends from the task's
        // onPostExecute after that refresh is queued. An existing chat sends straight away.
        if (startChatLayout.getVisibility() == View.VISIBLE) {
            final boolean finalIsFromNewAddress = isFromNewRecipients;
            Runnable postTask = new Runnable() {
                @Override
                public void run() {
                    sendMessageInternal(message, finalIsFromNewAddress);
                }
            };

            new FindThreadForRecipientsTaskImpl(participants, postTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            sendMessageInternal(message, isFromNewRecipients);
        }

        // The picker and suggestions are hidden right away, before the send completes.
        setChatVisibility(View.GONE);
        suggestionsList.setVisibility(View.GONE);
    }

    /**
     * Builds and queues one message. Besides the send guard, a one-to-one chat with a blocked user
     * stops here with dialog 3833, whose Send button unblocks the user and then calls
     * sendComposedMessage.
     */
    protected synchronized void sendMessageInternal(String message, boolean isFromNewRecipients) {
        if (sendInProgress) {
            return;
        }

        if (participants.size() == 1) {
            int recipientId = participants.get(0).userId;
            if (getAccount().contacts().isBlocked(recipientId)) {
                betterShowDialog(3833);
                return;
            }
        }

        // The thread request is built once per thread: it carries recipients when there is no
        // server thread yet, otherwise the thread id. On later sends, a request without a thread
        // id (0) receives the current threadId unless that is -1.
        if (pendingMessage == null) {
            pendingMessage = new CreateThreadRequest2();
            if (threadId < 0) {
                ArrayList<Contact2> participantContacts = new ArrayList<Contact2>(participants.size());
                for (ThreadRecipient recipient : participants) {
                    participantContacts.add(recipient.user);
                }
                pendingMessage.setRecipients(participantContacts);
            } else {
                pendingMessage.setMessageThreadId(threadId);
            }
        } else if (pendingMessage.getMessageThreadId() == 0 && threadId != -1) {
            pendingMessage.setMessageThreadId(threadId);
        }

        // Build message and send
        Message2 messageObject = new Message2();
        messageObject.setSenderId(getAccount().getUserId());
        messageObject.setSentAt(System.currentTimeMillis());

        try {
            // Escaping order matters: existing <br/> tags become newlines so escapeText does not
            // escape them, newlines then become <br/> again, and &nbsp; is replaced by the numeric
            // &#160;, which XML accepts without a DTD.
            message = message.replaceAll("<br/>", "\n");
            message = RichTextUtils.escapeText(message);
            message = message.replaceAll("\n", "<br/>");
            message = message.replaceAll("&nbsp;", "&#160;");

            // Trims one character at a time until the UTF-8 body fits in 2048 minus the wrapper.
            // With the 11-byte wrapper the limit is 2037, so a body of 2040 ASCII bytes loses 3
            // characters, while dropping one multi-byte character removes two to four bytes.
            byte[] messageSizeCheck = message.getBytes("UTF-8");
            while (messageSizeCheck != null && messageSizeCheck.length > (2048 - messageOverheadBytes)) {
                message = message.substring(0, message.length() - 1);
                messageSizeCheck = message.getBytes("UTF-8");
                logger.warn("Had to trim message", null);
            }
            message = "<msg>" + message + "</msg>";
        } catch (Exception e) {
            logger.error("Error building message", e);
            return;
        }

        messageObject.setBody(message);
        // A known server thread is stamped on the message; updateThreadId returns early when the
        // id has not changed.
        if (threadId >= 0) {
            messageObject.setMessageThreadId(threadId);
            updateThreadId(threadId);
        }

        // Set before the task starts, so a second call returns early while this message is being
        // queued.
        sendInProgress = true;

        // The Boolean argument tells the task whether to attach the current note or notebook.
        new SendMessageTask(messageObject, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{isFromNewRecipients});

        // Remembers that this account has shared an attachment in chat.
        if (isFromNewRecipients) {
            getAccount().prefs().sharedAttachmentInChat.set(true);
        }

        checkNameCardPrompt();
        // 清空编辑框内容.
        composeText.setText(null);
        // forceShowDefault skips the attachment hints, and since the new entry is the user's own
        // message composeHintMode becomes 0; with the box now empty, updateSendButton(0) disables
        // sending.
        updateComposeHint(new MessageEntry(messageObject), true);
        updateSendButton(0);

        // The draft for this thread is removed now that the box is empty.
        saveDraft();
    }

    /**
     * Sends the compose box without the checks in sendMessageText; used once the user has already
     * answered dialog 3827 or 3833.
     */
    protected synchronized void sendComposedMessage(boolean isFromNewRecipients) {
        sendMessageInternal(readComposeText(), isFromNewRecipients);
    }

    public void setThreadFragmentInterface(MessageThreadFragment.ThreadFragmentInterface fragmentInterface) {
        threadFragmentInterface = fragmentInterface;
    }

    /**
     * Queues one message through MessageSyncService in the background and reports through the
     * listener. startingOutboundId holds outboundThreadId at construction and is replaced when a
     * brand-new outbound thread is found, so onPostExecute can move the screen onto it.
     */
    private class SendMessageTask extends AsyncTask<Boolean, Void, Long> {

        Message2 message;
        MessageCallback listener;
        long startingOutboundId;

        public SendMessageTask(Message2 message, MessageCallback listener) {
            this.message = message;
            this.listener = listener;
            startingOutboundId = outboundThreadId;
        }

        @Override
        protected void onCancelled() {
            // Clears the guard unless the parent fragment has already exited.
            if (isParentFragmentExited()) {
                return;
            }

            sendInProgress = false;
        }

        @Override
        protected Long doInBackground(Boolean... args) {
            try {
                if (args != null && args.length > 0) {
                    // The attachment goes along only when the caller passed true and a type is
                    // set. Its guid, type, title and privilege are packed into a
                    // PrivilegeException, notes taking notePermission and notebooks
                    // canSendToRecipientsPrivilege, and the message store fills in the rest.
                    if (args[0] && attachmentType != null) {
                        MessageSyncService.PrivilegeException pException = new MessageSyncService.PrivilegeException();
                        pException.setGuid(attachmentGuid);
                        pException.setType(attachmentType);
                        pException.setTitle(attachmentTitle);
                        if (pException.getType() == AttachmentType.NOTE && notePermission != null) {
                            pException.privilege = notePermission.getValue();
                        } else if (pException.getType() == AttachmentType.NOTEBOOK && notePermission != null) {
                            pException.privilege = canSendToRecipientsPrivilege.getValue();
                        }

                        if (attachmentType == AttachmentType.NOTE) {
                            getAccount().messageStore().fillNoteAttachment(pException, attachmentGuid);
                        } else if (attachmentType == AttachmentType.NOTEBOOK) {
                            getAccount().messageStore().fillNotebookAttachment(pException, attachmentGuid);
                        } else {
                            logger.error("Don't know how to attach type: " + attachmentType, null);
                        }

                        // An attachment the store could not fill with a user id is logged and left
                        // out; the message itself still goes.
                        if (!pException.isSetUserId() || !pException.isSetUserId()) {
                            logger.error("Couldn't attach to message because didn't find the shard id", null);
                        } else {
                            message.addToAttachments(pException);
                        }
                    }
                }

                long localThreadId;

                // A thread that exists only locally queues into its outbound thread; otherwise the
                // CreateThreadRequest2 carries either the new recipients or the server thread id.
                // The returned id is used below to find the outbound thread.
                if (threadId < 0 && outboundThreadId >= 0) {
                    // If we're sending in an existing outbound thread...
                    localThreadId = MessageSyncService.queueMessageForAccount(getAccount(), message, outboundThreadId);
                } else {
                    localThreadId = MessageSyncService.queueMessageForRequest(getAccount(), message, pendingMessage);
                }

                // First message of a brand-new chat: the store created an outbound thread, so its
                // id is read from the queued row's outbound_message_thread_id.
                if (threadId < 0 && outboundThreadId == -1) {
                    // OK, we need to go get the actual outbound thread id:
                    logger.debug("We sent to a new outbound thread... let's get the outbound thread...", null);
                    Cursor outboundCursor = null;

                    try {
                        outboundCursor = getAccount().provider().query(
                                ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI,
                                new String[]{
                                        "outbound_message_thread_id"
                                },
                                "id=?",
                                new String[]{
                                        Long.toString(localThreadId)
                                },
                                null);

                        if (outboundCursor != null && outboundCursor.moveToFirst()) {
                            startingOutboundId = outboundCursor.getLong(0);
                            logger.debug("... Found it :" + startingOutboundId, null);
                        } else {
                            logger.error("Couldn't query the outbound thread id!", null);
                        }
                    } catch (Exception e) {
                        logger.error("Couldn't query the outbound thread id!", e);
                    } finally {
                        if (outboundCursor != null) {
                            outboundCursor.close();
                        }
                    }
                }

                return localThreadId;
            } catch (Exception e) {
                logger.error("Failed sending message", e);
                listener.onError(e);
            } finally {
                // When no adapter exists yet, onSuccess will build one from contactInfo. The names
                // are looked up here, on the failure path as well.
                if (messagesAdapter == null) {
                    contactInfo = getAccount().contacts()
                                                  .searchNames(participants, ContactNameUtil.NameType.FULL, true);
                }
            }
            // Reached only after an exception; onPostExecute turns the null into a call to
            // onError.
            return null;
        }

        @Override
        protected void onPostExecute(Long id) {
            if (isParentFragmentExited()) {
                return;
            }

            // An outbound id changed by the lookup above queues a refresh that moves this fragment
            // onto that thread.
            if (startingOutboundId != outboundThreadId) {
                refreshMessagesForThreads(false, threadId, startingOutboundId);
            }

            if (id == null) {
                listener.onError(null);
            } else {
                listener.onSuccess(id, message);
            }
        }
    }

    /**
     * Called from onPostExecute. Hides the attachment bar and marks it dismissed so later messages
     * go without it. The first message of a chat creates the adapter from contactInfo, filled in
     * the task's finally block, and skips the scroll; otherwise a PendingMessage is appended to
     * reshareMessages and the adapter, and the list scrolls to the new last row.
     */
    @Override
    public void onSuccess(long id, Message2 message) {
        logger.debug("messageSendComplete id=" + id, null);
        attachmentLayout.setVisibility(View.GONE);
        permissionsExplanationLayout.setVisibility(View.GONE);
        attachmentDismissed = true;
        boolean needsScroll = true;

        if (messagesAdapter == null) {
            messagesAdapter = new MessageThreadAdapter(MessageThreadChatFragment.this, activity, null, null, reshareMessages, participants, contactInfo.names, openNotesFullscreen, viewers);
            messageList.setAdapter(messagesAdapter);
            needsScroll = false;
        }

        PendingMessage pendingMessage = new PendingMessage(message, id, -1);
        reshareMessages.add(pendingMessage);
        messagesAdapter.addPendingMessage(pendingMessage);

        if (needsScroll) {
            // Posted so the scroll uses the adapter count after the new row has been added.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageList.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                }
            });
        }

        sendInProgress = false;
    }

    /**
     * Clears the guard so the user can send again; the failure itself is only logged.
     */
    @Override
    public void onError(Exception e) {
        sendInProgress = false;
        logger.debug("messageSendFailed", e);
    }

    /**
     * Asks the sync service to send queued messages and makes the next broadcast-driven refresh
     * wait 2 seconds.
     */
    public void requestSendSync() {
        syncRequested = true;
        MessageSyncService.startServiceAction(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
    }

    /**
     * Shows or hides the picker, the recipient field and the focus stealer together; the focus
     * stealer takes focus when shown. Inside SlideUpMessageThreadActivity the parent also receives
     * an ACTION_TO_FIELD_VISIBILITY_CHANGED intent with the new state.
     */
    protected void setChatVisibility(int visibility) {
        startChatLayout.setVisibility(visibility);
        RelativeLayout field = recipientField;
        if (field != null) {
            field.setVisibility(visibility);
        }
        if (mFocusStealer != null) {
            mFocusStealer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                mFocusStealer.requestFocus();
            }
        }

        if (activity instanceof SlideUpMessageThreadActivity) {
            Intent intent = new Intent("com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED")
                                    .putExtra("EXTRA_VISIBLE", visibility == View.VISIBLE);

            parentFragment.startFragmentIntentForResult(intent, -1);
        }
    }

    /**
     * Decides whether the suggestion list shows. It is hidden for a server thread (id above zero)
     * or while text is typed, and shown with mergeAdapter when there are no participants. With
     * participants and a visible presence header, it stays shown with no adapter while any
     * presence avatar is not yet a recipient, leaving just the header; otherwise it is hidden.
     */
    protected void updateSuggestions() {
        if (threadId > 0) {
            suggestionsList.setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(recipientField.getTypedText())) {
            suggestionsList.setVisibility(View.GONE);
            return;
        }

        if (participants == null || participants.isEmpty()) {
            suggestionsList.setVisibility(View.VISIBLE);

            ListAdapter adapter = suggestionsList.getAdapter();
            if (adapter != mergeAdapter) {
                suggestionsList.setAdapter(mergeAdapter);
            }
        } else {
            if (presenceLayout != null && presenceLayout.getVisibility() == View.VISIBLE) {
                List<RecipientItem> currentRecipients = recipientField.getRecipients();
                if (currentRecipients == null || currentRecipients.isEmpty()) {
                    suggestionsList.setVisibility(View.VISIBLE);
                } else {
                    for (Avatar participant2 : presenceLayout.getAvatars()) {
                        if (!currentRecipients.contains(new RecipientItem(participant2))) {
                            suggestionsList.setVisibility(View.VISIBLE);
                            suggestionsList.setAdapter(null);
                            return;
                        }
                    }
                }
            }
            suggestionsList.setVisibility(View.GONE);
        }
    }

    /**
     * Appends each new chip as a participant without clearing the list, then looks for an existing
     * thread with the resulting participants.
     */
    @Override
    public void onRecipientsChanged(List<RecipientItem> recipients) {
        if (!recipients.isEmpty()) {
            for (RecipientItem recipient : recipients) {
                addRecipient(recipient);
            }
        }

        // go find thread.
        new FindThreadForRecipientsTaskImpl(participants, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the first participant with the same contact id and type value; breaking right after
     * the removal stops the for-each loop from continuing over the changed list. The thread lookup
     * then runs again.
     */
    @Override
    public void onRecipientRemoved(RecipientItem recipient) {
        participants.size();
        for (ThreadRecipient participant : participants) {
            Contact2 user = participant.user;
            if (user.getId().equals(recipient.mContactId) && user.getType().getValue() == recipient.mContactType.getValue()) {
                participants.remove(participant);
                break;
            }
        }
        new FindThreadForRecipientsTaskImpl(participants, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removing the last chip closes the screen.
     */
    @Override
    public void onRecipientsCleared() {
        finishActivity();
    }

    @Override
    public void onSuggestionsVisibilityChanged(boolean visible) {
        updateSuggestions();
    }

    @Override
    public void onRecipientFieldFocusChanged(boolean focused) {
    }

    /**
     * A chosen suggestion hides the picker and queues a refresh onto that server thread with the
     * UI elements refreshed.
     */
    @Override
    public void onThreadSelected(ThreadInfo2 thread) {
        setChatVisibility(View.GONE);
        queueRefresh(false, thread.id, outboundThreadId, true, false);
    }

    @Override
    public void onRefresh() {
        refreshMessages2(false);
    }

    /**
     * A new intent for this fragment is treated as a refresh: loadFromBundle with fromRefresh true
     * queues a move to the bundle's thread instead of setting the ids directly.
     */
    @Override
    public boolean setPendingIntent(Intent intent) {
        loadFromBundle(intent.getExtras(), true);
        return true;
    }

    /**
     * Only the set-password dialog is handled here; other dialogs get their own onClick. Its
     * positive button (-1) starts UserSetupActivity with request 100, whose result also leads to
     * showFlePromotionDialog; any other button shows the promotion at once.
     */
    @Override
    public void onDialogClick(DialogInterface dialog, int which, EvernoteDialogFragment fragment) {
        String tag = fragment.getDialogTag();
        Objects.requireNonNull(tag);
        if (!tag.equals("SetPasswordDialogFragment")) {
            fragment.onClick(dialog, which);
        } else if (which == -1) {
            Intent intent = new Intent(mActivity, UserSetupActivity.class);
            intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
            startActivityForResult(intent, 100);
        } else {
            showFlePromotionDialog();
        }
    }

    /**
     * Turns a chip into a ThreadRecipient and appends it. For a business account, isFromContact
     * starts from isInBusiness or a match between mExtra and the business id, and an asynchronous
     * membership check later updates the participant with the same user id and calls refreshAll.
     * Other accounts mark every recipient false. Chips without a contact id are skipped.
     */
    private void addRecipient(RecipientItem recipient) {
        ContactType contactType = recipient.mContactType;
        String name = recipient.mName;
        boolean inBusiness;
        if (getAccount().info().isBusinessUser()) {
            inBusiness = recipient.isInBusiness(getAccount());
            if (!inBusiness) {
                String businessId = String.valueOf(getAccount().info().getBusinessId());
                if (!TextUtils.isEmpty(recipient.mExtra) && recipient.mExtra.equals(businessId)) {
                    inBusiness = true;
                }
                ((UserProfileProvider) ProviderType.UserProfiles.getProvider()).checkBusinessMembership(getAccount(), recipient.mContactId, new BusinessCheckCallback() {
                    @Override
                    public void onChecked(RecipientItem item, boolean isInBusiness) {
                        for (ThreadRecipient participant : participants) {
                            if (participant.user.getType() == ContactType.EVERNOTE && participant.userId == item.mUserId) {
                                participant.isFromContact = isInBusiness;
                                refreshAll();
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            inBusiness = false;
        }
        String contactId = recipient.mContactId;
        if (!TextUtils.isEmpty(contactId)) {
            Contact2 contact = new Contact2();
            contact.setName(name);
            contact.setId(contactId);
            contact.setType(contactType);
            ThreadRecipient threadRecipient = new ThreadRecipient(contact);
            threadRecipient.isFromContact = inBusiness;
            // The numeric contact id becomes userId for blocking and permission lookups; a
            // non-numeric id is logged and userId keeps its default.
            if (contact.getType() == ContactType.EVERNOTE) {
                try {
                    threadRecipient.userId = Integer.parseInt(contactId);
                } catch (NumberFormatException e) {
                    logger.warn("Tried to add non evernote user to chat", e);
                }
            }
            participants.add(threadRecipient);
            refreshActionBarTitle2();
        }
    }

    /**
     * Maps a note privilege onto the notebook privilege used by the permission text and the
     * picker; other values map to null.
     */
    private SharePrivilege toNotebookPermission(NotePrivilege privilege) {
        switch (privilege) {
            case READ_NOTE:
                return SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
            case MODIFY_NOTE:
                return SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
            case FULL_ACCESS:
                return SharePrivilege.FULL_ACCESS;
            default:
                return null;
        }
    }

    /**
     * Looks up the local notebook guid for linkedNotebookGuid in remote_notebooks; returns null
     * when no row matches or the query fails.
     */
    private String fetchLinkedNotebookGuid() {
        final String ret;
        Cursor remoteNotebooksCursor = null;
        try {
            SQLiteDatabase db = getAccount().database().getWritableDatabase();
            remoteNotebooksCursor = db.query(
                    "remote_notebooks",
                    new String[]{
                            "notebook_guid"
                    },
                    "guid=?",
                    new String[]{
                            linkedNotebookGuid
                    }, null, null, null);

            if (remoteNotebooksCursor != null && remoteNotebooksCursor.moveToFirst()) {
                ret = remoteNotebooksCursor.getString(0);
                logger.debug("found notebook guid for linked notebook: " + ret, null);
                return ret;
            }
        } catch (Exception e) {
            logger.error("Error getting linked notebook guid", e);
        } finally {
            if (remoteNotebooksCursor != null) {
                remoteNotebooksCursor.close();
            }
        }

        return null;
    }

    /**
     * Commits typed text first so a typed address becomes a chip, then rebuilds participants from
     * every chip.
     */
    protected void refreshRecipients() {
        recipientField.commitTypedText();

        participants.clear();
        for (RecipientItem recipient : recipientField.getRecipients()) {
            addRecipient(recipient);
        }

        refreshActionBarTitle2();
    }

    /**
     * Reads thread, attachment and recipient data from an intent or argument bundle, saving the
     * current draft first if the view exists. With fromRefresh false the ids are set directly;
     * with true a refresh is queued instead, and only once the view has been created.
     */
    public void loadFromBundle(Bundle bundle, boolean fromRefresh) {
        if (composeText != null) {
            saveDraft();
        }

        long newThreadId;
        long newOutboundThreadId;

        long oldId = threadId;

        if (bundle != null) {
            newThreadId = bundle.getLong("ExtraThreadId", -1);

            // Moving from one existing thread to another drops the adapter and the thread request,
            // so the next refresh starts clean.
            if (oldId > 0 && oldId != newThreadId && messageList != null) {
                messageList.setAdapter(null);
                messagesAdapter = null;
                pendingMessage = null;
            }

            if (composeText != null) {
                // The pre-typed answer replaces the compose text, or clears it when the bundle has
                // none.
                composeText.setText(bundle.getString("EXTRA_PRETYPED_ANSWER", ""));
            }

            openNotesFullscreen = bundle.getBoolean("EXTRA_OPEN_NOTES_IN_FULLSCREEN", false);
            newOutboundThreadId = bundle.getLong("ExtraOutboundThreadId", -1);

            // Attachment fields change only when the bundle names a type; otherwise the current
            // attachment stays.
            int iattachmentType = bundle.getInt("ExtraAttachmentType", -1);
            if (iattachmentType >= 0) {
                attachmentType = AttachmentType.findByValue(iattachmentType);
                if (attachmentType == AttachmentType.NOTEBOOK) {
                    linkedNotebookGuid = bundle.getString("ExtraAttachmentLinkedNBGuid");
                }

                attachmentGuid = bundle.getString("ExtraAttachmentGuid");
                attachmentTitle = bundle.getString("ExtraAttachmentTitle");
                attachmentIsLinked = bundle.getBoolean("EXTRA_IS_LINKED", false);
                attachmentIsBusiness = bundle.getBoolean("EXTRA_IS_BUSINESS", false);
                attachmentNotebookGuid = bundle.getString("EXTRA_NOTEBOOK_GUID");
            }

            mSavedRecipients = bundle.getParcelableArray("EXTRA_RECIPIENTS");

            // A server thread opened with a view_new_message entry records that entry as a
            // tracking event.
            if (newThreadId > 0 && bundle.containsKey("view_new_message")) {
                Tracker.trackEvent("workChat", "view_new_message", bundle.getString("view_new_message"), 0);
            }
        } else {
            // A null bundle clears the attachment and sets both ids to -1.
            newThreadId = -1;
            attachmentType = null;
            attachmentGuid = null;
            attachmentTitle = null;
            attachmentNotebookGuid = null;
            attachmentIsLinked = false;
            attachmentIsBusiness = false;
            newOutboundThreadId = -1;
        }

        // Saved recipients go into recipientField, so the field must already exist; the array is
        // then cleared so they are not added twice.
        if (mSavedRecipients != null) {
            for (Parcelable recipient : mSavedRecipients) {
                recipientField.addRecipient((RecipientItem) recipient);
            }
            mSavedRecipients = null;
        }

        if (!fromRefresh) {
            updateThreadId(newThreadId);
            outboundThreadId = newOutboundThreadId;
        } else if (rootView != null) {
            refreshMessagesForThreads(false, newThreadId, newOutboundThreadId);
        }
    }

    /**
     * Refreshes the current thread: -2 for both ids leaves them as they are and counts as no
     * thread change.
     */
    protected void refreshMessages2(boolean scrollToLast) {
        queueRefresh(scrollToLast, -2, -2, false, false);
    }

    /**
     * Re-derives compose state, attachment permissions and suggestions from the current
     * participants.
     */
    public void refreshAll() {
        updateComposeEnabled();
        checkAttachmentPermissionsAsync();
        updateSuggestions();
    }

    /**
     * Runs the check on a new thread and ignores its result; the method posts its own view
     * changes.
     */
    protected void checkAttachmentPermissionsAsync() {
        new Thread() {
            @Override
            public void run() {
                checkAttachmentPermissions();
            }
        }.start();
    }

    protected void refreshMessagesForThreads(boolean scroll, long newThreadId, long outboundThreadId) {
        queueRefresh(scroll, newThreadId, outboundThreadId, false, false);
    }

    /**
     * Loads everything for the current or new thread and applies it in a UI Runnable. It posts
     * that Runnable to handler and blocks on complete until it runs, so it must not be called on
     * the handler's own thread. The ids are updated before loading, so every store query below
     * uses the new values.
     */
    @SuppressLint("Range")
    protected void refreshMessagesInternal(final boolean forceScroll, long newThreadId, long newOutboundThreadId, final boolean refreshUiElements, final boolean updatedFromRecipientField) {
        logger.debug("refreshMessages old: " + threadId + "," + outboundThreadId + " new: " + newThreadId + "," + newOutboundThreadId + "; updatedFromRecipientField = " + updatedFromRecipientField + "; refreshUIElements = " + refreshUiElements, null);

        // threadChanged is false when neither id is given, or when the outbound id is unchanged
        // and either a real outbound id or the same server id remains. For example, outbound 7 to
        // 7 with server id 12 counts as unchanged, while outbound -1 to -1 with server id 5 to 8
        // counts as changed.
        boolean threadChanged = true;
        if (newOutboundThreadId == -2 && newThreadId == -2
                || newOutboundThreadId == outboundThreadId && (newOutboundThreadId != -1 || newThreadId == threadId)) {
            threadChanged = false;
        }

        logger.debug("refreshMessages threadChanged: " + threadChanged, null);

        final List<MessageEntry> fMessages;
        final ArrayList<PendingMessage> fPendingMessages;
        final boolean fanyThreadRenamable;
        final MessageThread fthread;

        // Drops cached contact names so this refresh reads current ones.
        getAccount().contacts().clearCache();

        if (newOutboundThreadId != -2) {
            outboundThreadId = newOutboundThreadId;
            logger.debug("mOutboundthreadId set to " + newOutboundThreadId, null);
        }

        if (newThreadId != -2) {
            updateThreadId(newThreadId);
        }

        try {
            logger.debug("refreshMessages forceScroll: " + forceScroll, null);
            // The attachment guid is passed through resolveGuid on every refresh.
            if (attachmentGuid != null) {
                attachmentGuid = EvernoteService.resolveGuid(getAccount(), attachmentGuid, 0);
            }

            // A notebook attachment whose guid resolved to null falls back to the local guid of
            // its linked notebook, and suggestions are reloaded for it.
            if (attachmentType == AttachmentType.NOTEBOOK &&
                    attachmentGuid == null && linkedNotebookGuid != null) {
                attachmentGuid = fetchLinkedNotebookGuid();
                new Thread(new SuggestedThreadsLoader(this)).start();
            }

            // Without a server thread, the outbound thread's fail state is read and any server
            // thread that replaced it is adopted; findNewMessageThreadId returns -1 when none
            // exists yet.
            if (threadId < 0 && outboundThreadId != -1) {
                threadFailState = loadThreadFailState(outboundThreadId);
                updateThreadId(findNewMessageThreadId(outboundThreadId));
            }

            ArrayList<ThreadRecipient> participants2 = null;
            boolean sendAllowed;

            // Participants come from the server thread or the outbound thread. For a new chat they
            // are cleared only when the thread changed and the request did not come from the
            // recipient field, so edits in the picker survive.
            if (threadId >= 0) {
                participants2 = new ArrayList<>();
                sendAllowed = getAccount().messageStore().loadParticipants(threadId, participants2);
            } else {
                if (outboundThreadId >= 0) {
                    participants2 = getAccount().messageStore().getOutboundParticipants(outboundThreadId);
                } else if (!updatedFromRecipientField && threadChanged) {
                    participants.clear();
                }
                sendAllowed = true; // for new threads
            }

            fanyThreadRenamable = getAccount().messageStore().isRenamable(threadId, outboundThreadId);
            // True when rename permission differs before and after this refresh; the UI step then
            // asks the parent to refresh its toolbar. Both calls use the already updated threadId.
            final boolean dismissButtons = canRenameThread(sendAllowed, fanyThreadRenamable) !=
                                             canRenameThread(canSendToRecipients, canRenameThread);
            canRenameThread = fanyThreadRenamable;
            canSendToRecipients = sendAllowed;

            if (participants2 != null) {
                participants = participants2;
            }

            final Set<ThreadRecipient> viewers2;
            if (threadChanged) {
                viewers2 = new HashSet<ThreadRecipient>();
            } else {
                viewers2 = viewers;
            }

            // Cleared so getMessages and getPendingMessages can refill it for this thread.
            attachmentMessageIds.clear();
            fthread = getAccount().messageStore().getThread(threadId);
            fMessages = getAccount().messageStore().getMessages(threadId, attachmentMessageIds, viewers2);

            viewers = viewers2;

            getAccount().contacts().refreshBlocked();
            // Blocking is considered only in one-to-one chats.
            boolean otherUserIsBlocked = (participants.size() == 1 && getAccount().contacts()
                                                                              .isBlocked(participants.get(0).userId));

            // hide messages the blocked user sent after being blocked
            if (otherUserIsBlocked) {
                long lastMessageFromOtherUser = getAccount().contacts().getBlockedTime(participants.get(0).userId);

                // Walks back from the newest message, removing each one at or after the block time
                // and stopping at the first earlier one. With a block time of 1000 and timestamps
                // 900, 1100 and 1200, the last two are removed.
                ListIterator<MessageEntry> it = fMessages.listIterator(fMessages.size());
                while (it.hasPrevious()) {
                    MessageEntry entry = it.previous();
                    if (entry.getTimestamp() >= lastMessageFromOtherUser) {
                        it.remove();
                    } else {
                        break;
                    }
                }
            }

            fPendingMessages = getAccount().messageStore().getPendingMessages(outboundThreadId, threadId, attachmentMessageIds);
            final List fMessageItems = getAccount().messageStore().getMessageItems(fMessages);
            // Names for the participants, used by the adapter here and by onSuccess.
            contactInfo = getAccount().contacts().searchNames(participants, ContactNameUtil.NameType.FULL, true);

            // Evaluates the deferred shared-with-me check here, then drops it so the tip is
            // considered at most once per thread change. The snackbar is posted 200 ms later and
            // shown only if the fragment is still visible; showing it sets sharedWithMeFleShown,
            // after which updateThreadId stops creating the check.
            boolean initEmphemeral = sharedWithMeSingle != null
                                             && sharedWithMeSingle.blockingGet().booleanValue();
            sharedWithMeSingle = null;
            if (initEmphemeral) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible() && messageList != null) {
                            AppPreferences.sharedWithMeFleShown.set(true);
                            View v = messageList;
                            HackedSnackbar snackbar = HackedSnackbar.make(v, v.getResources()
                                                                               .getText(com.obnevio.evertask.R.string.shared_with_me_fle), 0);
                            snackbar.setActionTextColor(ContextCompat.getColor(mActivity, com.obnevio.evertask.R.color.v6_green));
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, TaskHomeActivity.class);
                                    intent.putExtra("FRAGMENT_ID", 4050);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startFragmentIntentForResult(intent, -1);
                                }
                            };
                            snackbar.setAction(snackbar.getContext()
                                                 .getText(com.obnevio.evertask.R.string.view), listener);
                            snackbar.show();
                        }
                    }
                }, 200);
            }

            // Released by the UI Runnable once it has finished, letting this method return.
            final Semaphore complete = new Semaphore(0);

            final boolean threadChangedFinal = threadChanged;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (isParentFragmentExited()) {
                        return;
                    }

                    // The last loaded message chooses the compose hint; an empty thread passes
                    // null.
                    MessageEntry lastMessage = (fMessages != null && fMessages.size() > 0) ? fMessages.get(fMessages.size() - 1) : null;
                    updateComposeHint(lastMessage, false);

                    // A thread change that did not come from the picker clears the chips and
                    // rebuilds the picker or conversation layout, and setupSuggestionList also
                    // calls refreshAll. Otherwise refreshAll runs when requested, or just
                    // updateComposeEnabled.
                    if (!updatedFromRecipientField && threadChangedFinal && rootView != null) {
                        recipientField.setRecipients(null);
                        setupSuggestionList();
                    } else if (refreshUiElements) {
                        refreshAll();
                    } else {
                        updateComposeEnabled();
                    }

                    if (fthread != null && fthread.getMessageThread() != null) {
                        String currentThreadName = fthread.getMessageThread().getName();
                        if (!TextUtils.equals(threadName, currentThreadName)) {
                            threadName = currentThreadName;
                        }
                    }

                    if (dismissButtons) {
                        parentFragment.refreshToolbarState();
                    }
                    refreshActionBarTitle2();

                    // A failed outbound thread raises dialog 3829 unless the picker is already
                    // open, and the outbound id is remembered.
                    if (threadFailState != ContactSource.NONE && startChatLayout.getVisibility() != View.VISIBLE) {
                        betterShowDialog(3829);
                        mFailedContactsOutboundThreadId = outboundThreadId;
                    }

                    // The store's pending messages replace the list, or an empty list when none
                    // are returned.
                    reshareMessages = (fPendingMessages == null) ? new ArrayList<PendingMessage>(0) : fPendingMessages;

                    if (messagesAdapter == null) {
                        messagesAdapter = new MessageThreadAdapter(MessageThreadChatFragment.this, activity, fthread, fMessageItems, reshareMessages, participants, contactInfo.names, openNotesFullscreen, viewers);
                        messageList.setAdapter(messagesAdapter);
                        scrollToLastRead(fthread);
                    } else {
                        // Computed before updateData, so it tells whether the user was at the
                        // bottom of the old list; if so, or when a scroll was requested, the view
                        // follows to the new end.
                        boolean lastMessage2 = messageList.getLastVisiblePosition() == (messagesAdapter.getCount() - 1);

                        messagesAdapter.updateData(fthread, fMessageItems, reshareMessages, participants, contactInfo.names, viewers);
                        // A new thread jumps to the last read message instead.
                        if (threadChangedFinal) {
                            scrollToLastRead(fthread);
                        } else if (forceScroll || lastMessage2) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (messageList == null) {
                                        logger.warn("refreshMessagesInternal/run - mListView is null; aborting", null);
                                        return;
                                    }

                                    if (messagesAdapter == null) {
                                        logger.warn("refreshMessagesInternal/run - mMessagesAdapter is null; aborting", null);
                                        return;
                                    }

                                    if (!isAttachedToActivity()) {
                                        logger.warn("refreshMessagesInternal/run - isAttachedToActivity() returned false; aborting", null);
                                        return;
                                    }

                                    // make sure SENDING message is reflected
                                    messageList.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                                }
                            });
                        }
                    }

                    checkAttachmentPermissionsAsync();
                    complete.release();
                }
            };

            handler.post(r);
            // Waits for the UI Runnable; an interruption falls into the catch below and is logged.
            complete.acquire();
        } catch (Exception e) {
            logger.error("Couldn't refresh messages", e);
        }
    }

    /**
     * Reads fail_type for an outbound thread: an unknown code becomes UNKNOWN, and a missing row
     * gives NONE.
     */
    private ContactSource loadThreadFailState(long localThreadId) {
        Cursor c = null;
        try {
            c = getAccount().provider().query(ProviderContract.OutboundMessageThreadsUris.OUTBOUND_MESSAGE_THREADS_URI,
                    new String[]{"fail_type"},
                    "id=?",
                    new String[]{Long.toString(localThreadId)}, null);

            if (c != null && c.moveToFirst()) {
                ContactSource failType = ContactSource.BY_VALUE.get(c.getInt(0));
                if (failType == null) {
                    failType = ContactSource.UNKNOWN;
                }
                if (failType != ContactSource.NONE) {
                    logger.info("Thread is in a failed state: " + failType.name(), null);
                }

                return failType;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ContactSource.NONE;
    }

    /**
     * Selects the newest message the user has read. Scanning from the end, it stops at the first
     * MessageEntry whose id is at most lastReadMessageId, skipping ids of -1. For ids 10, 11, 12
     * and 13 with last read 12, index 3 is passed and index 2 is chosen. No match, or no last-read
     * id, selects row 0.
     */
    protected void scrollToLastRead(final MessageThread thread) {
        int position = 0;

        if (thread != null && messagesAdapter != null && messagesAdapter.getCount() > 0) {
            long lastReadMsgId = thread.getLastReadMessageId();
            if (lastReadMsgId > 0) {
                for (position = messagesAdapter.getCount() - 1; position >= 0; --position) {
                    Object item = messagesAdapter.getItem(position);
                    if (item instanceof MessageEntry) {
                        MessageEntry m2 = (MessageEntry) item;
                        long mMsgId = m2.getMessageId();
                        if (mMsgId != -1 && lastReadMsgId >= mMsgId) {
                            break;
                        }
                    }
                }
            }

            if (position < 0) {
                position = 0;
            }
        }

        final int finalPosition = position;

        if (messagesAdapter != null && messagesAdapter.getCount() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageList.setSelectionFromTop(finalPosition, 0);
                }
            });
        }
    }

    /**
     * Looks up a thread for a participant list, then follows it or resyncs. If the participants
     * are unchanged since the task started, it queues a refresh with threadId and linkedThreadId,
     * marked as coming from the recipient field so the chips are kept. If they changed meanwhile,
     * participants are rebuilt from the chips. completionRunnable runs in both cases.
     */
    private class FindThreadForRecipientsTaskImpl extends FindThreadTask {

        private Runnable completionRunnable;

        protected FindThreadForRecipientsTaskImpl(List<ThreadRecipient> recipients, Runnable completionRunnable) {
            super(MessageThreadChatFragment.this.getAccount(), recipients);
            this.completionRunnable = completionRunnable;
        }

        @Override
        protected void onPostExecute(Void arg) {
            if (isParentFragmentExited()) {
                return;
            }

            if (participants.equals(MessageThreadChatFragment.this.participants)) {
                FindThreadTask.logger.warn("FindThreadTask requesting refreshMessages() : threadId = " + threadId + ", outboundThreadId = " + linkedThreadId, null);
                queueRefresh(false, threadId, linkedThreadId, true, true);
            } else {
                refreshRecipients();
                refreshAll();
            }

            if (completionRunnable != null) {
                completionRunnable.run();
            }
        }
    }

    /**
     * Packs one refresh request into a Bundle. An id of -2 is left out, so the worker keeps what
     * an earlier request or the current state holds. The Bundle is added under the queue's lock
     * and the whole queue is handed to the worker.
     */
    protected void queueRefresh(boolean scroll, long newThreadId, long newOutboundThreadId, boolean refreshUIElements, boolean sentFromRecipientField) {
        Bundle intentExtras = new Bundle();
        intentExtras.putBoolean("scroll", scroll);

        if (newThreadId != -2) {
            intentExtras.putLong("threadId", newThreadId);
        }
        if (newOutboundThreadId != -2) {
            intentExtras.putLong("outboundThreadId", newOutboundThreadId);
        }
        intentExtras.putBoolean("refreshUiElements", refreshUIElements);
        intentExtras.putBoolean("updatedFromRecipientField", sentFromRecipientField);

        synchronized (pendingRefreshBundles) {
            pendingRefreshBundles.add(intentExtras);
        }

        if (refreshDispatcher != null) {
            refreshDispatcher.submit(pendingRefreshBundles);
        }
    }

    /**
     * With no fail state, text entry is enabled by canSendToRecipients when participants exist, or
     * by a complete email address typed into the recipient field for a new chat. Any fail state
     * hides the bottom bar instead. The send button is then recomputed.
     */
    public void updateComposeEnabled() {
        if (threadFailState == ContactSource.NONE) {
            boolean enabled;
            if (participants != null && !participants.isEmpty()) {
                enabled = canSendToRecipients;
            } else {
                String emailAddress = recipientField.getTypedText();
                enabled = !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
            }

            composeText.setEnabled(enabled);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        updateSendButton(composeText.getText().length());
    }

    /**
     * Shows the empty-chat card only when there are no messages, participants, suggested chats,
     * thread rows or typed recipient text, and the card has been dismissed fewer than three times.
     * The card view is created once; each dismissal hides it and adds one to the stored count.
     */
    protected void updateEmptyState() {
        final SharedPreferences pref = AppPreferences2.getAppPreferences(mActivity);
        final int dismissCount = pref.getInt("workChatEmptyStateDismissCount", 0);

        BaseAdapter threadsAdapter = threadListFragment;
        final boolean showFleCard = (messagesAdapter == null || messagesAdapter.isEmpty()) &&
                                            (participants == null || participants.isEmpty()) &&
                                            (suggestedThreads == null || suggestedThreads.isEmpty()) &&
                                            (threadsAdapter == null || threadsAdapter.isEmpty()) &&
                                            TextUtils.isEmpty(recipientField.getTypedText()) &&
                                            dismissCount < 3;

        if (showFleCard && fleCardContainer.getChildCount() == 0) {
            StandardMessageCard messageCard = new StandardMessageCard(activity, getAccount(),
                    com.obnevio.evertask.R.string.empty_chat_fle_title,
                    com.obnevio.evertask.R.string.empty_chat_fle_body,
                    com.obnevio.evertask.R.raw.work_chat_icon, false);
            messageCard.setDismissible(true);
            View cardView = messageCard.createView(activity, getAccount().info(), fleCardContainer);
            cardView.findViewById(com.obnevio.evertask.R.id.dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fleCardContainer.setVisibility(View.GONE);
                    pref.edit().putInt("workChatEmptyStateDismissCount", dismissCount + 1).apply();
                }
            });
            fleCardContainer.addView(cardView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        fleCardContainer.setVisibility(showFleCard ? View.VISIBLE : View.GONE);
    }

    /**
     * Send is enabled when recipients are allowed, someone is addressed (a participant or a
     * complete typed email) and the box is enabled, and either text was typed or a hint mode makes
     * the empty box sendable. For example, mode 2 with zero characters enables send, while mode 0
     * with zero characters does not.
     */
    protected void updateSendButton(int chars) {
        boolean enabled = canSendToRecipients;
        if (canSendToRecipients) {
            boolean hasParticipants = false;
            if (participants != null && !participants.isEmpty()) {
                hasParticipants = true;
            } else {
                String emailAddress = recipientField.getTypedText();
                hasParticipants = !TextUtils.isEmpty(emailAddress)
                                          && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
            }

            enabled = hasParticipants && composeText.isEnabled()
                              && (composeHintMode != 0
                                          || chars > 0);
        }

        sendButton.setEnabled(enabled);
    }

    /**
     * Picks the hint and composeHintMode in priority order: a live attachment gives note or
     * notebook text (modes 2 and 3) unless forced to the default; an incoming last message with
     * attachments offers got_it_thanks (mode 1); an incoming message, or an entry with a change,
     * offers send_a_reply; otherwise add_a_message, with mode 0 in both of the last cases.
     */
    protected void updateComposeHint(MessageEntry fLastMessage, boolean forceShowDefault) {
        Message2 lastMessage = (fLastMessage == null) ? null : fLastMessage.getMessage();

        int hint = com.obnevio.evertask.R.string.add_a_message;
        if (attachmentType != null && !attachmentDismissed && !forceShowDefault) {
            switch (attachmentType) {
                case NOTE:
                    composeHintMode = 2;
                    hint = com.obnevio.evertask.R.string.take_a_look_at_this_note;
                    break;
                case NOTEBOOK:
                    composeHintMode = 3;
                    hint = com.obnevio.evertask.R.string.take_a_look_at_this_notebook;
                    break;
                default:
                    composeHintMode = 0;
                    break;
            }
        } else if (lastMessage != null && lastMessage.isSetAttachments() && lastMessage.getSenderId() != getAccount().getUserId()) {
            composeHintMode = 1;
            hint = com.obnevio.evertask.R.string.got_it_thanks;
        } else if (lastMessage != null && lastMessage.getSenderId() != getAccount().getUserId()
                || fLastMessage != null && fLastMessage.getChange() != null) {
            composeHintMode = 0;
            hint = com.obnevio.evertask.R.string.send_a_reply;
        } else {
            composeHintMode = 0;
        }

        composeText.setHint(hint);
    }

    /**
     * Stores the compose text in shared preferences keyed by id, and a server thread takes
     * precedence: with threadId 5 and outbound 7, the text goes under 5 in message_drafts and any
     * copy under 7 in message_outbound_drafts is removed. Only without a server thread is the text
     * stored under the outbound id; an empty box removes both entries.
     */
    private void saveDraft() {
        SharedPreferences threadDrafts = null;
        SharedPreferences.Editor threadDraftEditor = null;
        if (threadId != -1) {
            threadDrafts = Evernote.getAppContext().getSharedPreferences("message_drafts.pref", Context.MODE_PRIVATE);
            threadDraftEditor = threadDrafts.edit();
        }

        SharedPreferences outboundDrafts = null;
        SharedPreferences.Editor outboundDraftEditor = null;

        if (outboundThreadId != -1) {
            outboundDrafts = Evernote.getAppContext().getSharedPreferences("message_outbound_drafts.pref", Context.MODE_PRIVATE);
            outboundDraftEditor = outboundDrafts.edit();
        }

        if (threadDraftEditor == null && outboundDraftEditor == null) {
            return;
        }

        String message = composeText.getText().toString();
        if (TextUtils.isEmpty(message)) {
            if (threadDraftEditor != null) {
                threadDraftEditor.remove(Long.toString(threadId));
            }
            if (outboundDraftEditor != null) {
                outboundDraftEditor.remove(Long.toString(outboundThreadId));
            }
        } else {
            if (threadDraftEditor != null) {
                threadDraftEditor.putString(Long.toString(threadId), message);
                if (outboundDraftEditor != null) {
                    outboundDraftEditor.remove(Long.toString(outboundThreadId));
                }
            } else if (outboundDraftEditor != null) {
                outboundDraftEditor.putString(Long.toString(outboundThreadId), message);
            }
        }

        if (threadDraftEditor != null) {
            threadDraftEditor.apply();
        }

        if (outboundDraftEditor != null) {
            outboundDraftEditor.apply();
        }
    }

    /**
     * Prefers the server-thread draft and falls back to the outbound draft when that is empty;
     * with neither, the compose text is left as it is.
     */
    private void restoreDraft() {
        String message = null;

        if (threadId != -1) {
            SharedPreferences drafts = Evernote.getAppContext().getSharedPreferences("message_drafts.pref", Context.MODE_PRIVATE);
            message = drafts.getString(Long.toString(threadId), null);
        }

        if (TextUtils.isEmpty(message) && outboundThreadId != -1) {
            SharedPreferences drafts = Evernote.getAppContext().getSharedPreferences("message_outbound_drafts.pref", Context.MODE_PRIVATE);
            message = drafts.getString(Long.toString(outboundThreadId), null);
        }

        if (message != null) {
            composeText.setText(message);
        }
    }

    /**
     * Changes threadId and tells the parent fragment through ThreadIdCallback. The shared-with-me
     * check is only wrapped in a Single here; fromCallable defers the store query until
     * refreshMessagesInternal calls blockingGet.
     */
    private void updateThreadId(final long newThreadId) {
        if (newThreadId == threadId) {
            return;
        }

        threadId = newThreadId;
        if (!AppPreferences.sharedWithMeFleShown.value()) {
            sharedWithMeSingle = io.reactivex.Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return (Boolean) getAccount().messageStore().hasSharedWithMe(newThreadId).blockingGet();
                }
            });
        }

        if (threadFragmentInterface != null) {
            ThreadUtils.post(new ThreadIdCallback(((MessageThreadFragment.ThreadFragmentInterfaceImpl) threadFragmentInterface).getFragment(), threadId));
        } else {
            logger.warn("updateThreadId - mMessageThreadFragmentInterface is null", null);
        }
    }

    /**
     * Finds the server thread created from a local outbound thread; returns -1 when it has not
     * arrived yet.
     */
    private long findNewMessageThreadId(long localOutboundThreadId) {
        Cursor msgThreadCur = null;
        try {
            msgThreadCur = getAccount().provider().query(
                    ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI,
                    new String[]{
                            "message_thread_id"
                    },
                    "original_outbound_thread_id IS NOT NULL AND original_outbound_thread_id=?",
                    new String[]{Long.toString(localOutboundThreadId)}, null);

            if (msgThreadCur != null && msgThreadCur.moveToFirst()) {
                long localThreadId = msgThreadCur.getLong(0);
                logger.info("Found new message thread Id: " + localThreadId, null);
                return localThreadId;
            }
        } finally {
            if (msgThreadCur != null) {
                msgThreadCur.close();
            }
        }

        return -1;
    }

    /**
     * Asks the parent to retitle through the thread interface, fetching the interface from
     * parentFragment, cast to MessageThreadFragment, when it is missing.
     */
    protected void refreshActionBarTitle2() {
        logger.debug("refreshActionBarTitle()", null);

        if (threadFragmentInterface != null) {
            ((MessageThreadFragment.ThreadFragmentInterfaceImpl) threadFragmentInterface).refreshTitle(this);
        } else if (parentFragment != null) {
            threadFragmentInterface = ((MessageThreadFragment) parentFragment).getThreadFragmentInterface();
            logger.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null; attempting to set it", null);
            if (threadFragmentInterface != null) {
                ((MessageThreadFragment.ThreadFragmentInterfaceImpl) threadFragmentInterface).refreshTitle(this);
            } else {
                logger.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is still null", null);
            }
        }
    }

    /**
     * Decides what the attachment bar shows and whether recipients lack access. It blocks on store
     * calls, and both callers run it off the UI thread; every view change is posted to handler.
     * Returns true only when the user may not share the note or notebook and at least one
     * recipient has no other access.
     */
    protected boolean checkAttachmentPermissions() {
        Cursor cur = null;

        boolean showPrivilegeWarning = false;

        // No attachment, or a dismissed one: hide the bar and report no warning.
        if (attachmentGuid == null || attachmentDismissed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        attachmentLayout.setVisibility(View.GONE);
                        permissionsExplanationLayout.setVisibility(View.GONE);
                    }
                }
            });

            return false;
        }

        final String attachmentTypeText;
        if (attachmentType != null) {
            switch (attachmentType) {
                case NOTE:
                    attachmentTypeText = activity.getString(com.obnevio.evertask.R.string.puck_attachment_note);
                    break;
                case NOTEBOOK:
                    attachmentTypeText = activity.getString(com.obnevio.evertask.R.string.puck_attachment_notebook);
                    break;
                default:
                    attachmentTypeText = null;
                    break;
            }
        } else {
            attachmentTypeText = null;
        }

        SharePrivilege permission = canSendToRecipientsPrivilege;

        // For a note, the note privilege is translated so one switch produces the permission text.
        if (attachmentType == AttachmentType.NOTE) {
            permission = toNotebookPermission(notePermission);
        }

        final String permissionText;
        switch (permission) {
            case FULL_ACCESS:
                permissionText = activity.getString(com.obnevio.evertask.R.string.can_edit_and_invite);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                permissionText = activity.getString(com.obnevio.evertask.R.string.can_edit);
                break;
            case READ_NOTEBOOK:
            case READ_NOTEBOOK_PLUS_ACTIVITY:
                permissionText = activity.getString(com.obnevio.evertask.R.string.can_view);
                break;
            default:
                permissionText = null;
                break;
        }

        boolean notebookOkay = true;
        try {
            SQLiteDatabase db = getAccount().database().getWritableDatabase();
            String notebookGuid;
            // Notebooks: sharing is blocked only by a noShareNotes restriction on the linked
            // notebook, and allowed when there is no linked guid. Notes: the linked-note table is
            // tried before the personal one; a note found in neither is not shareable, and a found
            // note is shareable if the cursor allows it or its notebook is not restricted.
            if (attachmentType != AttachmentType.NOTE) {
                notebookGuid = linkedNotebookGuid;
                if (linkedNotebookGuid != null) {
                    NotebookRestrictions restrictions =
                            (NotebookRestrictions) NotebookHelper.getRestrictions(getAccount(), linkedNotebookGuid).blockingGet();
                    notebookOkay = !restrictions.isNoShareNotes();
                }
            } else {
                NoteListCursor nc;
                nc = new LinkedNoteListCursor(getAccount());
                nc.load(ProviderContract.LinkedNotes.noteUri(attachmentGuid));
                if (nc.getCount() == 0) {
                    nc = new NoteListCursor(getAccount());
                    nc.load(ProviderContract.Notes.noteUri(attachmentGuid));
                }

                if (nc.getCount() == 0) {
                    logger.error("Couldn't find note in either LinkedNotes or Notes", null);
                    notebookOkay = false;
                    notebookGuid = null;
                } else {
                    notebookOkay = nc.canShare(0);
                    notebookGuid = nc.getNotebookGuid(0);
                    NotebookRestrictions restrictions = (NotebookRestrictions) NotebookHelper.getRestrictions(getAccount(), notebookGuid).blockingGet();
                    if (restrictions != null) {
                        notebookOkay = notebookOkay || !restrictions.isNoShareNotes();
                    }
                }
            }

            if (!notebookOkay) {
                logger.debug("User doesn't have permissions to invite these notes, let's check if the recipients are privileged to receive it.", null);
                // A recipient has access if a shared_notes row gives a privilege of at least
                // READ_NOTE (notes only), or the notebook is shared with their user id, or a
                // message_attachments row already links this guid to them. Everyone else counts as
                // unprivileged.
                ArrayList<ThreadRecipient> unprivilegedRecipients = new ArrayList<>(participants.size());

                String privilegeQuery =
                        SQLiteQueryBuilder.buildQueryString(
                                false,
                                "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                                new String[]{"privilege"},
                                "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?",
                                null, null, null, null);

                for (ThreadRecipient recipient : participants) {
                    cur = null;
                    boolean validRecipient = false;
                    if (attachmentType == AttachmentType.NOTE) {
                        try {
                            cur = db.rawQuery(privilegeQuery,
                                    new String[]{
                                            attachmentGuid,
                                            String.valueOf(recipient.user.getType().getValue()),
                                            recipient.user.getId()
                                    });

                            validRecipient = cur != null && cur.moveToFirst() &&
                                                     cur.getInt(0) >= NotePrivilege.READ_NOTE.getValue();
                        } catch (Exception e) {
                            logger.error("Error querying share note privilege", e);
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    }

                    if (!validRecipient) {
                        boolean hasAccess = getAccount().notebooks().getSharedUserIds(notebookGuid).contains(recipient.userId);
                        if (!hasAccess) {
                            cur = null;
                            try {
                                cur = db.query("message_attachments",
                                        new String[]{"id"},
                                        "guid=? AND user_id=?",
                                        new String[]{
                                                attachmentGuid,
                                                Integer.toString(recipient.userId)
                                        }, null, null, null, null);

                                hasAccess = (cur != null && cur.getCount() > 0);
                            } catch (Exception e) {
                                logger.error("Couldn't get message attachments from DB", e);
                            } finally {
                                if (cur != null) {
                                    cur.close();
                                }
                            }
                        }

                        if (!hasAccess) {
                            unprivilegedRecipients.add(recipient);
                        }
                    }
                }

                // The warning names one or two recipients, falling back to the contact id when a
                // name is missing, and uses a group message for three or more.
                if (!unprivilegedRecipients.isEmpty()) {
                    Contact2 first = unprivilegedRecipients.get(0).user;
                    String firstName = (first.getName() != null ? first.getName() : first.getId()).trim();
                    if (unprivilegedRecipients.size() == 1) {
                        warningMessage = activity.getResources().getString(com.obnevio.evertask.R.string.msg_attachment_does_not_have_permission_one, firstName);
                    } else if (unprivilegedRecipients.size() == 2) {
                        Contact2 second = unprivilegedRecipients.get(1).user;
                        String secondName = (second.getName() != null ? second.getName() : second.getId()).trim();
                        warningMessage = activity.getResources().getString(com.obnevio.evertask.R.string.msg_attachment_does_not_have_permission_two, firstName, secondName);
                    } else if (unprivilegedRecipients.size() > 2) {
                        warningMessage = activity.getResources().getString(com.obnevio.evertask.R.string.msg_attachment_does_not_have_permission_group);
                    }
                    unprivilegedRecipients.size();
                    participants.size();
                    showPrivilegeWarning = true;
                }
            }
        } catch (Exception e) {
            logger.error("Cannot get Evernote database!", e);
            showPrivilegeWarning = false;
        }

        boolean enableShare = false;

        // The share row is offered only when sharing is allowed and someone is addressed, either
        // as participants or as a complete typed email.
        if (notebookOkay) {
            boolean validRecipientList = (!participants.isEmpty());

            String email = recipientField.getTypedText();
            boolean isEmail = (!TextUtils.isEmpty(email) &&
                                       Patterns.EMAIL_ADDRESS.matcher(email).matches());

            enableShare = validRecipientList || isEmail;
        }

        final String lambdaAttachmentTypeText = attachmentTypeText;
        final String lambdaPermissionText = permissionText;
        final boolean lambdaEnableShare = enableShare;
        final boolean fShowPrivilegeWarning = showPrivilegeWarning;

        // Applies the results if the fragment is still attached; the title falls back to the
        // unknown string when none is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToActivity()) {
                    if (attachmentTitle == null) {
                        attachmentTitleView.setText(activity.getString(com.obnevio.evertask.R.string.unknown));
                    }
                    attachmentIcon.setText(lambdaAttachmentTypeText);
                    if (attachmentTitle != null) {
                        attachmentTitleView.setText(attachmentTitle);
                    }

                    permissionsText.setText(lambdaPermissionText);

                    attachmentLayout.setVisibility(View.VISIBLE);
                    permissionsExplanationText.setText(warningMessage);
                    permissionsExplanationLayout.setVisibility(
                            fShowPrivilegeWarning ? View.VISIBLE : View.GONE);
                    permissionsExplanationLine.setVisibility(
                            fShowPrivilegeWarning ? View.VISIBLE : View.GONE);

                    permissionsLayout.setVisibility(
                            lambdaEnableShare ? View.VISIBLE : View.GONE);
                    permissionsLayout.setOnClickListener(
                            lambdaEnableShare ? shareClickListener : null);
                }
            }
        });

        return fShowPrivilegeWarning;
    }

    /**
     * Chooses the layout. With a server or outbound thread, the picker and suggestions are hidden
     * and the draft restored. Otherwise the picker shows, the presence header and merge adapter
     * are created once, suggestions load on a new thread, and for notes the current viewers are
     * requested. refreshAll runs in both cases.
     */
    protected void setupSuggestionList() {
        if (attachmentGuid != null) {
            recipientField.setContextGuid(attachmentGuid);
        }

        if (threadId >= 0 || outboundThreadId >= 0) {
            if (startChatLayout != null) {
                setChatVisibility(View.GONE);
                suggestionsList.setVisibility(View.GONE);
                restoreDraft();
            }
        } else {
            setChatVisibility(View.VISIBLE);

            suggestionsList.setVisibility(View.VISIBLE);

            if (presenceLayout == null) {
                presenceLayout = new LabeledViewPresenceLayout(activity, getAccount());

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);

                FrameLayout container = new FrameLayout(activity);
                container.setLayoutParams(layoutParams);
                container.addView(presenceLayout);

                suggestionsList.addHeaderView(container);
            }
            presenceLayout.setVisibility(View.GONE);

            if (mergeAdapter == null) {
                mergeAdapter = new MergeAdapter(activity);
                suggestionsList.setAdapter(mergeAdapter);
                suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position,
                                            long arg3) {
                        // A suggested thread that is still an unconverted outbound one opens by
                        // its outbound id, any other by its server id; a suggested person becomes
                        // a chip.
                        Object item = suggestionsList.getItemAtPosition(position);
                        if (item instanceof ThreadInfo2) {
                            ThreadInfo2 threadInfo = (ThreadInfo2) item;

                            if (threadInfo.isOutbound && !threadInfo.isConverted) {
                                refreshMessagesForThreads(true, threadId, threadInfo.id);
                            } else {
                                refreshMessagesForThreads(true, threadInfo.id, outboundThreadId);
                            }

                            setChatVisibility(View.GONE);
                            suggestionsList.setVisibility(View.GONE);
                        } else if (item instanceof RecipientItem) {
                            recipientField.addRecipient((RecipientItem) item);
                        }
                    }
                });
            }

            new Thread(new SuggestedThreadsLoader(this)).start();

            if (attachmentType == AttachmentType.NOTE) {
                getAccount().presence().requestViewers(attachmentGuid, attachmentIsLinked, attachmentIsBusiness, mUpdateDetail);
            }
        }

        this.refreshAll();
    }

    /**
     * Returns two counts: recipients flagged isFromContact (or, for chips, in the business) first
     * and everyone else second. Loaded participants are counted when there are any, otherwise the
     * chips. canShareOutside uses the second count.
     */
    public int[] countRecipientsByType() {
        int numEvernoteUsers = 0;
        int numNonEvernoteUsers = 0;

        if (!participants.isEmpty()) {
            for (ThreadRecipient recipient : participants) {
                if (recipient.isFromContact) {
                    numEvernoteUsers += 1;
                } else {
                    numNonEvernoteUsers += 1;
                }
            }
        } else {
            List<RecipientItem> recipientItems = recipientField.getRecipients();
            if (!recipientItems.isEmpty()) {
                for (RecipientItem ri : recipientItems) {
                    if (ri.isInBusiness(getAccount())) {
                        numEvernoteUsers += 1;
                    } else {
                        numNonEvernoteUsers += 1;
                    }
                }
            }
        }

        return new int[]{
                numEvernoteUsers,
                numNonEvernoteUsers
        };
    }

    /**
     * HTML-escapes a name for messages rendered with Html.fromHtml; null stays null.
     */
    private static String htmlEscape(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Builds the dialog for a numeric id, returning null for unknown ids. Most button handlers
     * remove their own dialog by the same id through betterRemoveDialog.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // Shortcut dialog: the title field starts with the thread's topic, or the text of the
            // thread's user-info view when there is no topic.
            case 3835: {
                View dialogLayout = activity.getLayoutInflater().inflate(com.obnevio.evertask.R.layout.add_to_homescreen_dialog, null);

                EditText title = (EditText) dialogLayout.findViewById(com.obnevio.evertask.R.id.shortcut_title);

                if (threadFragmentInterface != null) {
                    MessageThreadFragment threadFragment = ((MessageThreadFragment.ThreadFragmentInterfaceImpl) threadFragmentInterface).getFragment();
                    String topic = threadFragment.getTopic();
                    if (TextUtils.isEmpty(topic)) {
                        TextView userInfoView = threadFragment.userInfoView;
                        if (userInfoView != null) {
                            AppCompatTextView threadUserInfoView = (ThreadUserInfoView) userInfoView.findViewById(com.obnevio.evertask.R.id.threadUserInfo);
                            if (threadUserInfoView != null && threadUserInfoView.getText() != null) {
                                topic = threadUserInfoView.getText().toString();
                            }
                        }
                    }

                    EditTextUtil.setTextAndSelect(title, topic);
                } else {
                    logger.warn("buildDialog - mMessageThreadFragmentInterface is null", null);
                }

                final EditText shortcutTitle = title;

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            String shortcutLabel = shortcutTitle.getText().toString();

                            // An empty label falls back to the work_chat string. The intent reuses
                            // the fragment arguments with ExtraThreadId set to the current thread,
                            // so the shortcut reopens this chat.
                            if (TextUtils.isEmpty(shortcutLabel)) {
                                shortcutLabel = activity.getString(com.obnevio.evertask.R.string.work_chat);
                            }

                            Bundle intentExtras = getArguments();
                            intentExtras.putLong("ExtraThreadId", threadId);
                            Intent shortcutIntent = new Intent("com.obnevio.action.VIEW_MESSAGE_THREAD").putExtras(intentExtras)
                                                                                                         .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            StyleableAttrs.createShortcut(getAccount(), shortcutLabel, shortcutIntent, com.obnevio.evertask.R.drawable.ic_launcher_work_chat_shortcut, null, false, 48);
                        }
                    }
                };

                return DialogHelper.createPaddedAlertBuilder(activity)
                                                    .setView(dialogLayout)
                                                    .setTitle(com.obnevio.evertask.R.string.shortcut_title)
                                                    .setPositiveButton(com.obnevio.evertask.R.string.save, listener)
                                                    .setNegativeButton(com.obnevio.evertask.R.string.cancel, listener)
                                                    .create();
            }

            // Privilege warning: Continue calls sendMessage again, which now skips the one-time
            // check because firstSendCheckDone is already false.
            case 3834: {
                AlertDialog.Builder privilegeWarningBuilder = new AlertDialog.Builder(activity);
                privilegeWarningBuilder.setTitle(com.obnevio.evertask.R.string.privilege_warning_dialog_title);
                privilegeWarningBuilder.setMessage(warningMessage);
                privilegeWarningBuilder.setPositiveButton(com.obnevio.evertask.R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMessage();
                        betterRemoveDialog(3834);
                    }
                });
                privilegeWarningBuilder.setNegativeButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3834);
                    }
                });

                return privilegeWarningBuilder.create();
            }

            // Failed-contacts dialog. Update reopens the picker filled with the current
            // participants, using the id as the name when a name is missing, and shows a done
            // button. Delete removes the outbound thread when there is no server thread, otherwise
            // the server thread, and closes the screen.
            case 3829: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(com.obnevio.evertask.R.string.no_valid_contacts_title);

                if (participants.size() > 1) {
                    builder.setMessage(com.obnevio.evertask.R.string.invalid_contacts_message_multi);
                } else {
                    builder.setMessage(com.obnevio.evertask.R.string.invalid_contacts_message_single);
                }

                builder.setPositiveButton(com.obnevio.evertask.R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3829);

                        setChatVisibility(View.VISIBLE);
                        RecipientField field = recipientField;

                        ArrayList<RecipientItem> contacts = new ArrayList<>(participants.size());
                        for (ThreadRecipient recipient : participants) {
                            if (TextUtils.isEmpty(recipient.user.getName())) {
                                recipient.user.setName(recipient.user.getId());
                            }
                            RecipientItem item = new RecipientItem(ProviderType.ThreadParticipants.getProvider(),
                                    recipient.user.getName(), recipient.user.getId(), recipient.user.getType());
                            item.mUserId = recipient.userId;
                            contacts.add(item);
                        }
                        field.setRecipients(contacts);

                        View done = startChatLayout.findViewById(com.obnevio.evertask.R.id.done);
                        done.setVisibility(View.VISIBLE);
                        done.setOnClickListener(new ContactsUpdateClickListener(MessageThreadChatFragment.this));
                    }
                });

                builder.setNegativeButton(com.obnevio.evertask.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3829);

                        boolean isNew = (threadId < 0);
                        long id = isNew ? outboundThreadId : threadId;

                        new MessageUtil.DeleteThreadTask(activity, getAccount(), id, isNew).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        finishActivity();
                    }
                });

                return builder.create();
            }

            // Share-permission picker, preselected with the current privilege (translated for
            // notes). OK sets the notebook and note privileges as a pair and re-runs the
            // permission check.
            case 3826: {
                final SharePermissionDialog sharePermissionDialog = new SharePermissionDialog(activity, mActivity
                                                                                                      .getString(com.obnevio.evertask.R.string.share_dialog_title));

                sharePermissionDialog.setViewVisibility(com.obnevio.evertask.R.id.stop_sharing, View.GONE);

                if (attachmentType == AttachmentType.NOTE) {
                    sharePermissionDialog.selectPrivilege(toNotebookPermission(notePermission));
                } else {
                    sharePermissionDialog.selectPrivilege(canSendToRecipientsPrivilege);
                }

                sharePermissionDialog.show();

                sharePermissionDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (sharePermissionDialog.getSelectedId()) {
                            case com.obnevio.evertask.R.id.can_edit:
                                canSendToRecipientsPrivilege = SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                                notePermission = NotePrivilege.MODIFY_NOTE;
                                break;
                            case com.obnevio.evertask.R.id.can_edit_n_invite:
                                canSendToRecipientsPrivilege = SharePrivilege.FULL_ACCESS;
                                notePermission = NotePrivilege.FULL_ACCESS;
                                break;
                            case com.obnevio.evertask.R.id.can_view:
                                canSendToRecipientsPrivilege = SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
                                notePermission = NotePrivilege.READ_NOTE;
                                break;
                            default:
                                break;
                        }

                        sharePermissionDialog.dismiss();
                        checkAttachmentPermissionsAsync();
                    }
                });

                sharePermissionDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePermissionDialog.dismiss();
                    }
                });

                return sharePermissionDialog;
            }

            // Unblock and send: on Send the user is unblocked on a background thread, the list and
            // menu are refreshed, the composed message is sent, and blocked-state updates are
            // pushed to the sync service.
            case 3833: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(com.obnevio.evertask.R.string.unblock_contact_on_send_title);
                builder.setMessage(Html.fromHtml(activity.getString(com.obnevio.evertask.R.string.unblock_contact_on_send_body, htmlEscape(participants.get(0).user.getName()))));
                builder.setPositiveButton(com.obnevio.evertask.R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3833);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final int userId = participants.get(0).userId;

                                getAccount().contacts().setUserBlocked(userId, false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isParentFragmentExited()) {
                                            messagesAdapter.notifyDataSetInvalidated();
                                            activity.invalidateOptionsMenu();
                                        }

                                        // The attachment goes along when its bar is visible.
                                        sendComposedMessage(attachmentLayout.getVisibility() == View.VISIBLE);
                                    }
                                });

                                MessageSyncService.startServiceAction(getAccount(),
                                        "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                            }
                        }).start();
                    }
                });

                builder.setNegativeButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3833);
                    }
                });
                return builder.create();
            }

            // Block or unblock. For a group, an adapter lets the user choose per participant and
            // records the choices by index in changes; for one person, changes[0] is the opposite
            // of the current state. Only entries that differ from the current state are sent.
            case 3832: {
                final Map<Integer, Boolean> changes = new HashMap<>();

                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(activity);

                int text;

                if (participants.size() > 1) {
                    builder.setTitle(com.obnevio.evertask.R.string.block_contact_select);
                    ThreadParticipantsAdapter adapter = new ThreadParticipantsAdapter(activity, getAccount(), participants, changes);
                    builder.setAdapter(adapter, null);
                    text = com.obnevio.evertask.R.string.apply;
                } else {
                    boolean isBlocked = getAccount().contacts().isBlocked(participants.get(0).userId);

                    changes.put(0, !isBlocked);
                    builder.setMessage(Html.fromHtml(activity.getString(isBlocked ? com.obnevio.evertask.R.string.unblock_contact_confirm : com.obnevio.evertask.R.string.block_contact_confirm, htmlEscape(participants.get(0).user.getName()))));
                    text = isBlocked ? com.obnevio.evertask.R.string.unblock : com.obnevio.evertask.R.string.block;
                }

                builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("/workChat", "block_user", "block", 0);
                        betterRemoveDialog(3832);

                        final List<Integer> userIds = new ArrayList<>();
                        final List<Boolean> blocks = new ArrayList<>();

                        // For example, participants A (blocked) and B (not blocked) with changes
                        // {0: true, 1: true} send only B, as blocked.
                        for (int i = 0; i < participants.size(); i++) {
                            ThreadRecipient r = participants.get(i);

                            if (changes.containsKey(i) && getAccount().contacts()
                                                                  .isBlocked(r.userId) != changes
                                                                                          .get(
                                                                                                  i)) {
                                userIds.add(r.userId);
                                blocks.add(changes.get(i));
                            }
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getAccount().contacts()
                                                    .setBlockedUsers(userIds, blocks);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isParentFragmentExited()) {
                                            messagesAdapter.notifyDataSetInvalidated();
                                            activity.invalidateOptionsMenu();
                                        }
                                    }
                                });

                                MessageSyncService.startServiceAction(
                                        getAccount(),
                                        "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                            }
                        }).start();
                    }
                });

                builder.setNegativeButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("/workChat", "block_user", "cancel", 0);
                        betterRemoveDialog(3832);
                    }
                });

                androidx.appcompat.app.AlertDialog dialog = builder.create();

                // Group dialogs list participants with multiple choice and without item focus.
                if (participants.size() > 1) {
                    ListView list = dialog.getListView();
                    list.setItemsCanFocus(false);
                    list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                }

                return dialog;
            }

            case 3827: {
                // Business-sharing question listing the recipients outside the business, taken
                // from participants or, when there are none, from the chips; missing names are
                // looked up with a fallback string.
                StringBuilder question = new StringBuilder(activity.getString(com.obnevio.evertask.R.string.business_chat_share_question)).append("<br/>");
                int numRecipients = 0;

                ArrayList<String> names = new ArrayList<String>();
                if (canShareOutside()) {
                    ContactNameUtil.SearchQuery query = new ContactNameUtil.SearchQuery();
                    if (!participants.isEmpty()) {
                        for (ThreadRecipient r : participants) {
                            if (!r.isFromContact) {
                                String name = r.user.getName();
                                if (TextUtils.isEmpty(name)) {
                                    query.userId = "" + r.user.getId();
                                    query.contactType = r.user.getType();
                                    ContactNameUtil contactNameUtil = getAccount().contacts();
                                    name = contactNameUtil.getDisplayName(query, mActivity.getString(com.obnevio.evertask.R.string.unknown_evernote_user));
                                }

                                names.add(htmlEscape(name));
                                numRecipients += 1;
                            }
                        }
                    } else {
                        List<RecipientItem> recipientItems = recipientField.getRecipients();
                        if (!recipientItems.isEmpty()) {
                            for (RecipientItem ri : recipientItems) {
                                if (!ri.isInBusiness(getAccount())) {
                                    query.userId = ri.mContactId + "";
                                    query.contactType = ri.mContactType;
                                    ContactNameUtil contactNameUtil = getAccount().contacts();
                                    names.add(htmlEscape(contactNameUtil.getDisplayName(query, mActivity.getString(com.obnevio.evertask.R.string.unknown_evernote_user))));
                                    numRecipients += 1;
                                }
                            }
                        }
                    }
                }

                question.append(pluralFormatter.format(com.obnevio.evertask.R.string.plural_business_chat_share_statement, "N", Integer.toString(numRecipients), "USERLIST", ContactNameUtil.formatNameList(
                        mActivity, names)));

                Spanned htmlQuestion = Html.fromHtml(question.toString());

                return new ENAlertDialogBuilder(mActivity)
                                                    .setTitle(com.obnevio.evertask.R.string.business_chat_share_title)
                                                    .setMessage(htmlQuestion)
                                                    .setPositiveButton(com.obnevio.evertask.R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            trackBusinessShare(attachmentType, true);
                                                            sendComposedMessage(true);
                                                            betterRemoveDialog(3827);
                                                        }
                                                    })
                                                    .setNegativeButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            trackBusinessShare(attachmentType, false);
                                                            betterRemoveDialog(3827);
                                                        }
                                                    }).create();
            }

            case 3828: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(com.obnevio.evertask.R.string.no_valid_contacts_title);
                builder.setMessage(com.obnevio.evertask.R.string.no_valid_contacts_message);
                builder.setPositiveButton(com.obnevio.evertask.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3828);
                    }
                });

                return builder.create();
            }

            case 3836: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(com.obnevio.evertask.R.string.too_many_contacts_title);
                // The limit shown is the same 49 that sendMessageText checks.
                builder.setMessage(String.format(activity.getString(com.obnevio.evertask.R.string.too_many_contacts_message), 49));
                builder.setPositiveButton(com.obnevio.evertask.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3836);
                    }
                });

                return builder.create();
            }

            case 3837: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(com.obnevio.evertask.R.string.trying_to_chat_with_self_title);
                builder.setMessage(com.obnevio.evertask.R.string.trying_to_chat_with_self_message);
                builder.setPositiveButton(com.obnevio.evertask.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3837);
                    }
                });

                return builder.create();
            }

            case 3839: {
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(activity.getResources()
                                                  .getString(com.obnevio.evertask.R.string.please_wait));
                dialog.setIndeterminate(true);
                return dialog;
            }

            // Delete confirmation; group chats mention the participant count.
            case 3830: {
                String msg;
                if (participants != null && participants.size() > 1) {
                    msg = mActivity.getResources()
                                   .getString(com.obnevio.evertask.R.string.message_thread_delete_group_chat_message, participants.size());
                } else {
                    msg = mActivity
                                  .getResources()
                                  .getString(com.obnevio.evertask.R.string.message_thread_delete_chat_message);
                }
                return new ENAlertDialogBuilder(activity)
                                                       .setMessage(msg)
                                                       .setPositiveButton(com.obnevio.evertask.R.string.delete, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {
                                                               betterRemoveDialog(3830);
                                                               boolean isNew = (threadId < 0);
                                                               long id = isNew ? outboundThreadId : threadId;
                                                               new MessageUtil.DeleteThreadTask(activity,
                                                                       getAccount(), id, isNew)
                                                                       .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                               finishActivity();
                                                           }
                                                       })
                                                       .setNegativeButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {
                                                               betterRemoveDialog(3830);
                                                           }
                                                       }).create();
            }

            // Topic dialog, pre-filled with topicName; a warning line appears when the parent sets
            // topicDialogNeeded. Cancel clears topicName.
            case 3838: {
                LinearLayout content = (LinearLayout) View.inflate(activity, com.obnevio.evertask.R.layout.rename_dialog_content, null);
                final EditText renameEditText = (EditText) content.findViewById(com.obnevio.evertask.R.id.rename_edit_text);
                if (parentFragment instanceof MessageThreadFragment && ((MessageThreadFragment) parentFragment).topicDialogNeeded) {
                    TextView warningText = (TextView) content.findViewById(com.obnevio.evertask.R.id.custom_message);
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText(com.obnevio.evertask.R.string.set_topic_duplicate_thread_message);
                }

                renameEditText.setText(topicName);

                return new ENAlertDialogBuilder(activity)
                                                       .setTitle(com.obnevio.evertask.R.string.set_a_topic)
                                                       .setView(content)
                                                       .setPositiveButton(com.obnevio.evertask.R.string.ok, new RenameTopicClickListener(this, renameEditText))
                                                       .setNegativeButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {
                                                               topicName = null;
                                                               betterRemoveDialog(3838);
                                                           }
                                                       }).create();
            }

            case 3841: {
                return DialogHelper.newBuilder(activity)
                                                    .setMessage(com.obnevio.evertask.R.string.error_message_pending_chat)
                                                    .setNegativeButton(com.obnevio.evertask.R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            betterRemoveDialog(3841);
                                                        }
                                                    }).create();
            }
        }

        return null;
    }

    @Override
    public int getDialogId() {
        return 4650;
    }

    /**
     * True for a business account when at least one recipient is outside the business, as counted
     * by countRecipientsByType.
     */
    public boolean canShareOutside() {
        int[] recipientCounts = countRecipientsByType();
        int numNonEvernoteUsers = recipientCounts[1];

        return getAccount().isBusinessAccount() && numNonEvernoteUsers > 0;
    }

    /**
     * Handles toolbar items and returns false for any item it does not know. Adding or removing
     * people is refused with dialog 3841 while non-reshare messages are pending.
     */
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                parentFragment.requestFinish();
                return true;

            case com.obnevio.evertask.R.id.add_people: {
                if (hasNonReshareMessages()) {
                    betterShowDialog(3841);
                } else {
                    Intent i = new Intent(mActivity, AddParticipantActivity.class);
                    AppComponents.accountManager().putAccountExtra(i, getAccount());
                    i.putExtra("ExtraThreadId", threadId);
                    i.putExtra("EXTRA_PARTICIPANTS_COUNT", participants.size());
                    startActivityForResult(i, 1);
                }
                return true;
            }

            case com.obnevio.evertask.R.id.block_contact: {
                ((EvernoteFragmentActivity) activity).betterShowDialog(3832);
                return true;
            }

            case com.obnevio.evertask.R.id.change_topic: {
                betterShowDialog(3838);
                return true;
            }

            case com.obnevio.evertask.R.id.create_android_shortcut: {
                Tracker.trackEvent("internal_android_option", "MessageThread", "createShortcut", 0);
                betterShowDialog(3835);
                return true;
            }

            case com.obnevio.evertask.R.id.delete_chat_thread: {
                ((EvernoteFragmentActivity) activity).betterShowDialog(3830);
                return true;
            }

            case com.obnevio.evertask.R.id.remove_people: {
                if (hasNonReshareMessages()) {
                    betterShowDialog(3841);
                } else {
                    Intent i = new Intent(mActivity, RemoveParticipantActivity.class);
                    AppComponents.accountManager().putAccountExtra(i, getAccount());
                    i.putExtra("ExtraThreadId", threadId);
                    startActivityForResult(i, 2);
                }
                return true;
            }

            case com.obnevio.evertask.R.id.settings: {
                Intent i = new Intent(activity, EvernotePreferenceActivity.class);
                AppComponents.accountManager().putAccountExtra(i, getAccount());
                startActivity(i);
                return true;
            }

            case com.obnevio.evertask.R.id.sync: {
                MessageSyncService.startSync(getAccount());
                Tracker.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0);
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Adjusts items for the current thread. Topic and people items follow canRenameThread; the
     * block item's title and visibility are computed in the background; delete shows once either
     * id is 0 or above.
     */
    public void updateMenu(Menu menu) {
        if (menu == null) {
            return;
        }

        List<MenuItem> menuItems = MenuUtil.getItems(menu);
        for (final MenuItem item : menuItems) {
            switch (item.getItemId()) {
                case com.obnevio.evertask.R.id.change_topic:
                case com.obnevio.evertask.R.id.remove_people:
                case com.obnevio.evertask.R.id.add_people:
                    item.setVisible(canRenameThread(canSendToRecipients, canRenameThread));
                    break;

                case com.obnevio.evertask.R.id.block_contact: {
                    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
                        boolean hasValidContacts;

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            getAccount().contacts()
                                                .refreshBlocked();
                            int blockCount = 0;
                            int unBlockCount = 0;

                            hasValidContacts = false;

                            for (ThreadRecipient recipient : participants) {
                                if (recipient.userId != 0) {
                                    if (getAccount().contacts()
                                                            .isBlocked(recipient.userId)) {
                                        blockCount++;
                                    } else {
                                        unBlockCount++;
                                    }

                                    hasValidContacts = true;
                                }
                            }

                            // Title choice: with 2 blocked and 1 unblocked the mixed text is used;
                            // with only unblocked, the block text; otherwise, including no valid
                            // participants, the unblock text.
                            if (blockCount > 0 && unBlockCount > 0) {
                                return com.obnevio.evertask.R.string.plural_block_unblock_contacts;
                            } else if (unBlockCount > 0) {
                                return com.obnevio.evertask.R.string.plural_block_contacts;
                            } else {
                                return com.obnevio.evertask.R.string.plural_unblock_contacts;
                            }
                        }

                        @Override
                        protected void onPostExecute(Integer resId) {
                            String title = pluralFormatter.format(resId, "N", Integer.toString(participants.size()));
                            item.setTitle(title);
                            item.setVisible(hasValidContacts);
                        }
                    };
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }

                case com.obnevio.evertask.R.id.delete_chat_thread: {
                    item.setVisible(threadId > -1 || outboundThreadId > -1);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Uses the field threadId rather than a parameter, so the caller's flags are combined with the
     * current thread state.
     */
    private boolean canRenameThread(boolean canSendToRecipients, boolean ownsRecipientList) {
        // If this thread already exists AND the creator has sent a message AND the user has the thread feature enabled.
        return (threadId > -1) && canSendToRecipients && ownsRecipientList &&
                       AppComponents.features().isEnabled(FeatureFlags.Feature.RENAME_THREADS, getAccount());
    }

    /**
     * True when any pending message is an ordinary send rather than a reshare.
     */
    private boolean hasNonReshareMessages() {
        for (PendingMessage id : reshareMessages) {
            if (!id.isReshareMessage()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether a broadcast should refresh this chat: every sync-done, a state update for
     * this server thread, or a send failure for a new chat or for this thread. While the
     * activity's visible state is below 2, a broadcast reaching that point just schedules a
     * refresh for onResume. A prior requestSendSync delays the refresh by 2000 ms.
     */
    @Override
    public boolean handleIntent5(Context context, Intent intent) {
        if (intent == null || isParentFragmentExited()) {
            return false;
        }

        long delay;
        if (syncRequested) {
            delay = 2000;
            syncRequested = false;
        } else {
            delay = 0;
        }

        boolean shouldRefresh = false;

        if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
            shouldRefresh = !isParentFragmentExited();
        } else if ("com.obnevio.action.THREAD_STATE_UPDATED".equals(intent.getAction())) {
            if (threadId < 0) {
                // Skip thread state update if it is a new thread...
                return false;
            }

            shouldRefresh = intent.getLongExtra("EXTRA_THREAD_ID", -1) == threadId;
        } else if ("com.obnevio.action.MESSAGE_SENDING_FAILED".equals(intent.getAction())) {
            long[] threadIds = intent.getLongArrayExtra("EXTRA_THREAD_IDS");
            if (threadId < 0) {
                shouldRefresh = true;
            } else if (threadIds != null) {
                for (long id : threadIds) {
                    if (threadId == id) {
                        shouldRefresh = true;
                        break;
                    }
                }
            }
        }

        // refresh once the activity is visible again
        if (activity != null && ((EvernoteFragmentActivity) activity).mVisibleState < 2) {
            refreshAfterOnResume = true;
            return true;
        }

        if (shouldRefresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isParentFragmentExited()) {
                        return;
                    }

                    refreshMessages2(false);
                }
            }, delay);
        }

        return true;
    }

    /**
     * Shows the name card with text chosen by isNew, hides the keyboard, and records that the card
     * was shown so checkNameCardPrompt stops offering it.
     */
    private void showNameCard(final boolean isNew) {
        AppPreferences2.getAppPreferences(activity);

        if (isNew) {
            showFullNameCard(com.obnevio.evertask.R.string.show_name_body_not_first_msg);
        } else {
            showFullNameCard(com.obnevio.evertask.R.string.sent_first_message);
        }

        if (composeText != null) {
            KeyboardUtils.hideKeyboard(activity, composeText);
        }
        getAccount().prefs().nameCardShown.set(true);
    }

    /*
     *
     * ----- Name card prompt ------
     *
     */

    private void checkNameCardPrompt() {
        // Called after each queued send. An invited user whose promotion card is not complete gets
        // the set-password dialog (mode 2 without a display name, 1 with one) when a one-click
        // password URL exists, otherwise the promotion dialog, and the timestamp is stored.
        // Otherwise users without a display name who have not seen the card get it, invited ones
        // only once an hour has passed since the last prompt.
        final AppPreferences.TimestampPref pref = getAccount().prefs().nameCardLastShown;
        long lastShown = pref.value();
        if (((Long) pref.getDefault()).longValue() == lastShown) {
            lastShown = System.currentTimeMillis();
        }
        boolean needNameCard = !getAccount().prefs().nameCardShown
                                       .value() && !getAccount().info().hasDisplayUsername();
        boolean isNew = getAccount().prefs().registeredThroughInvite.value();
        boolean showedFlePromotion = !MessageManager.getInstance().getState(MessageTypes.CardCategory.FLE_PROMOTION)
                                              .equals(MessageTypes.CardState.COMPLETE);
        if (isNew && showedFlePromotion) {
            if (getAccount().info().hasOneClickSetPasswordUrl()) {
                int mode = !getAccount().info().hasDisplayUsername() ? 2 : 1;
                Bundle args = new Bundle();
                args.putInt("mode", mode);
                SetPasswordDialogFragment passwordDialog = new SetPasswordDialogFragment();
                passwordDialog.setArguments(args);
                passwordDialog.show(getChildFragmentManager(), "SetPasswordDialogFragment");
            } else {
                showFlePromotionDialog();
            }

            pref.set(lastShown);
        } else if (isNew && needNameCard && System.currentTimeMillis() - lastShown > recentWindowMillis) {
            showNameCard(isNew);
        } else if (!isNew && needNameCard) {
            showNameCard(isNew);
        }
    }

    /**
     * Shows the promotion only for invited users, while its card is incomplete and the
     * first-launch tutorial has not been completed.
     */
    private void showFlePromotionDialog() {
        if (!getAccount().prefs().registeredThroughInvite.value()) {
            logger.debug("showFLEPromotionDialog(): new user not registered through invite, don't show fle promo dialog", null);
            return;
        }

        if (MessageManager.getInstance().getState(MessageTypes.CardCategory.FLE_PROMOTION).equals(MessageTypes.CardState.COMPLETE)) {
            logger.debug("showFLEPromotionDialog(): fle promotion already shown, don't show fle promo dialog", null);
            return;
        }

        SpotlightManager firstLaunchSkittle = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE);
        if (firstLaunchSkittle != null && firstLaunchSkittle.isCompleted()) {
            logger.debug("showFLEPromotionDialog(): user already did first launch skittle, don't show fle promo dialog", null);
            return;
        }

        Intent i = new Intent();
        i.setClass(activity, FLEPromotionDialogActivity.class);
        AppComponents.accountManager().putAccountExtra(i, getAccount());
        i.putExtra(FLEPromotionDialogActivity.EXTRA_LAUNCHED_FROM_CHAT, true);
        startActivity(i);
    }

    /**
     * Builds a non-dismissible card with two actions: 0 is not now, which is tracked, and 1 opens
     * the profile screen, choosing NewProfileActivity when discovery and its homepage config are
     * both enabled. Either action removes the card.
     */
    private void showFullNameCard(int messageText) {
        logger.debug("Setting up full name card", null);

        nameCard = new StandardMessageCard(activity, getAccount(),
                com.obnevio.evertask.R.string.show_your_name_when_you_chat,
                messageText,
                com.obnevio.evertask.R.raw.ic_setting_full_name);
        nameCard.setDismissible(false);
        nameCard.setActions(new Card.CardAction() {
            @Override
            public boolean performAction(int actionId) {
                if (actionId == 1) {
                    Intent i;
                    if (DiscoveryUtil.isDiscoveryEnabled()
                                && ConfigManager.getInstance().getConfig("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
                        i = new Intent(activity, NewProfileActivity.class);
                    } else {
                        i = new Intent(activity, ProfileActivity.class);
                    }
                    AppComponents.accountManager().putAccountExtra(i, getAccount());
                    i.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    startActivity(i);
                }

                if (actionId == 0) {
                    Tracker.trackEvent("workChat", "set_name", "not_now",
                            0);
                }
                removeNameCard();
                nameCard = null;
                nameCardView = null;
                return true;
            }

            @Override
            public int size() {
                return 2;
            }

            @Override
            public String getActionText(int actionIndex) {
                String ret = null;
                switch (actionIndex) {
                    case 0:
                        ret = activity.getString(com.obnevio.evertask.R.string.show_name_not_now);
                        break;
                    case 1:
                        ret = activity.getString(com.obnevio.evertask.R.string.add_name);
                        break;
                }
                return ret;
            }
        });
        nameCardView = nameCard.createView(activity, getAccount().info(), null);
        cardViewHolder.addView(nameCardView);
    }

    /**
     * Removes the name card view if one was added.
     */
    protected void removeNameCard() {
        if (nameCardView != null) {
            cardViewHolder.removeView(nameCardView);
        }
    }
}
