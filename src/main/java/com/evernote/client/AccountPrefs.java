package com.evernote.client;

import android.content.SharedPreferences;

import com.evernote.AppPreferences.BooleanPref;
import com.evernote.AppPreferences.IntPref;
import com.evernote.AppPreferences.LongPref;
import com.evernote.AppPreferences.StringPref;
import com.evernote.AppPreferences.TimedCache;
import com.evernote.AppPreferences.TimestampPref;

import com.evernote.util.FeatureFlags.Feature;

import java.util.concurrent.TimeUnit;

/**
 * Typed preference fields for one account, all backed by that account's SharedPreferences; each
 * field's key and default are fixed at construction.
 */
public class AccountPrefs {

    private final BaseAccount account;

    public SharedPreferences getPreferences() {
        // Reads through the account each time rather than keeping its own reference to the
        // preferences.
        return account.localStore();
    }

    AccountPrefs(BaseAccount ac) {
        account = ac;
    }

    public void clearPreferences() {
        // Removes every key for this account, so each field below falls back to its default;
        // apply() writes asynchronously.
        getPreferences().edit().clear().apply();
    }

    /**
     * Cached for one day.
     */
    public final TimedCache<Boolean> canAccessWorkspace =
            new TimedCache<>(new BooleanPref("CAN_ACCESS_WORKSPACE", false, this), TimeUnit.DAYS.toMillis(1)) {
                // Called when the one-day cache has expired; any exception from the session lookup
                // propagates to TimedCache.
                @Override
                public Boolean load() throws Exception {
                    final BaseSession session = EvernoteService.getSessionForAccount(account);
                    return session.isFeatureEnabled(Feature.WORKSPACES);
                }
            };

    /**
     * Indicates that we should wait for the SSO cache to update itself
     */
    public final BooleanPref WAIT_FOR_SSO_CACHE_UPDATE =
            new BooleanPref("WAIT_FOR_SSO_CACHE_UPDATE", false, this);

    /**
     * List of pending blocked users (JSON encoded).
     */
    public final StringPref pendingBlockedUsers =
            new StringPref("PENDING_BLOCKED_USERS", "[]", this);
    /** Same preference as {@link #pendingBlockedUsers}: block-status changes still to send. */
    public final StringPref blockedUsersToSync = pendingBlockedUsers;

    /** Whether messages must be polled (the real-time socket clears it once connected). */
    public final BooleanPref pollingRequired = new BooleanPref("POLLING_REQUIRED", false, this);

    /** Text typed into the new-task box and not yet saved (kept when the box closes). */
    public final StringPref taskDraft = new StringPref("TASK_DRAFT", null, this);

    /** The WeChat account id bound to this account (null when none is bound or known). */
    public final StringPref wechatBinding = new StringPref("WECHAT_BINDING", null, this);

    /** The Apple account id bound to this account (null when none is bound or known). */
    public final StringPref appleBinding = new StringPref("APPLE_BINDING", null, this);

    /** The guids of the account's special task lists, as a JSON array of strings. */
    public final StringPref taskListGuids = new StringPref("TASK_LIST_GUIDS", "[]", this);

    /**
     * Re-reads the account's preferences: every field reads through to the preference file on
     * each get, so no value is held here and nothing needs to be dropped.
     */
    public void reload() {
    }

    /**
     * Message polling state; -1 as the iteration default marks that no iteration has been
     * recorded.
     */
    public final BooleanPref aggressiveMessagePolling = new BooleanPref("aggressiveMessagePolling", false, this);
    public final BooleanPref aggressiveMessagePollingLong = new BooleanPref("aggressiveMessagePollingLong", false, this);
    /**
     * Negative default lets callers tell "never set" apart from iteration 0.
     */
    public final IntPref messagePollSyncIteration = new IntPref("messagePollSyncIteration", -1, this);

    /**
     * ID of the first notified message
     */
    public final LongPref firstNotifiedMsgId = new LongPref("FIRST_NOTIFIED_MSG_ID", 0L, this);
    /**
     * ID of the last notified message
     */
    public final LongPref lastNotifiedMsgId = new LongPref("LAST_NOTIFIED_MSG_ID", 0L, this);
    /** Same preference as {@link #lastNotifiedMsgId}. */
    public final LongPref lastNotifiedMessage = lastNotifiedMsgId;
    /** ID of the newest message the user has seen (chat notifications compare against it). */
    public final LongPref lastSeenMessage = new LongPref("LAST_SEEN_MSG_ID", 0L, this);
    /**
     * Was the user registered using the messaging activity?
     */
    public final BooleanPref userRegisteredThroughMessaging = new BooleanPref("USER_REGISTERED_THROUGH_MESSAGING", false, this);
    /**
     * Is the user currently in a message thread?
     */
    public final BooleanPref inMessageThread = new BooleanPref("IN_MESSAGE_THREAD", false, this);
    /**
     * Has the first message education flow been shown?
     */
    public final BooleanPref FIRST_TIME_MESSAGE_FLE_SHOWN = new BooleanPref("FIRST_TIME_MESSAGE_FLE_SHOWN", false, this);
    /**
     * Timestamp in millis for when the first message has been sent, if any
     */
    public final TimestampPref firstMsgSentTimestampMs = new TimestampPref("FIRST_MSG_SENT_TIMESTAMP_MS", 0L, this);
    /**
     * Has the first message share education bubble been shown in noteview?
     */
    public final BooleanPref NOTEVIEW_FIRST_MSG_SHARE_SHOWN = new BooleanPref("NOTEVIEW_FIRST_MSG_SHARE_SHOWN", false, this);
    /**
     * Has the user seen the full name card yet?
     */
    public final BooleanPref showedFullNameCard = new BooleanPref("SHOWED_FULL_NAME_CARD", false, this);

    /**
     * Has the user attached a note or notebook in a work chat
     */
    public final BooleanPref attachedNoteOrNotebookInWorkChat = new BooleanPref("ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT", false, this);

    /**
     * Has the user checked the message invite list
     */
    public final BooleanPref MSG_INVITE_CHECKED = new BooleanPref("message_invite_checked", false, this);

    /**
     * Count of desktop education followup emails we've sent
     */
    public final IntPref desktopEducationFollowupEmailSentCount = new IntPref("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0, this);

    /** Same preference as {@link #desktopEducationFollowupEmailSentCount}. */
    public final IntPref followupEmailCount = desktopEducationFollowupEmailSentCount;

    /** Same as {@link #aggressiveMessagePollingLong}: message polling uses the long interval. */
    public final BooleanPref longPoll = aggressiveMessagePollingLong;
    /** Same as {@link #messagePollSyncIteration}. */
    public final IntPref pollIteration = messagePollSyncIteration;
    /** A message sync is running (push handling clears it when it ends). */
    public final BooleanPref messageSyncing = new BooleanPref("MESSAGE_SYNCING", false, this);
    /** Messages wait to be synced (set when an upload was queued). */
    public final BooleanPref pendingSyncFlag = new BooleanPref("MESSAGE_SYNC_PENDING", false, this);

    /** Same as {@link #inMessageThread}: a work chat is on screen. */
    public final BooleanPref workChatVisible = inMessageThread;
    /** Same as {@link #attachedNoteOrNotebookInWorkChat}. */
    public final BooleanPref sharedAttachmentInChat = attachedNoteOrNotebookInWorkChat;
    /** Same as {@link #showedFullNameCard}. */
    public final BooleanPref nameCardShown = showedFullNameCard;
    /** When the full-name card was last shown in a chat. */
    public final TimestampPref nameCardLastShown = new TimestampPref("NAME_CARD_LAST_SHOWN", 0L, this);
    /** Same as {@link #userRegisteredThroughMessaging}. */
    public final BooleanPref registeredThroughInvite = userRegisteredThroughMessaging;


    // time of the last user profile sync
    final public LongPref lastUserProfileSyncMs = new LongPref("last_user_profile_sync_ms", 0L, this);

    /**
     * When the paywall / free-trial info of the account was last fetched (ms); refreshed at most
     * once a day.
     */
    public final LongPref PAYWALL_INFO_UPDATE_TIME = new LongPref("paywall_info_update_time", 0L, this);

    /**
     * Available to use task service count
     * <p>
     * "current_task_available"
     */
    final public LongPref currentTaskAvailable = new LongPref("current_task_available", -1L, this);

    /**
     * Available to use tasklist service count
     * <p>
     * "current_task_list_available"
     */
    final public LongPref currentTaskListAvailable = new LongPref("current_task_list_available", -1L, this);

    /**
     * current basic account available created task
     * <p>
     * "task_pay_wall_default_basic"
     */
    final public LongPref taskPayWallDefaultBasic = new LongPref("task_pay_wall_default_basic", -1L, this);

    /**
     * current plus account available created task
     * <p>
     * "task_pay_wall_default_plus"
     */
    final public LongPref taskPayWallDefaultPlus = new LongPref("task_pay_wall_default_plus", -1L, this);

    /**
     * current basic account available created task
     * <p>
     * "task_pay_wall_basic"
     */
    final public LongPref taskPayWallBasic = new LongPref("task_pay_wall_basic", -1L, this);

    /**
     * current plus account available created task
     * <p>
     * "task_pay_wall_plus"
     */
    final public LongPref taskPayWallPlus = new LongPref("task_pay_wall_plus", -1L, this);

    /**
     * current premium account available created task
     * <p>
     * "task_pay_wall_premium"
     */
    final public LongPref taskPayWallPremium = new LongPref("task_pay_wall_premium", -1L, this);

    /**
     * current pro account available created task
     * <p>
     * "task_pay_wall_pro"
     */
    final public LongPref taskPayWallPro = new LongPref("task_pay_wall_pro", -1L, this);

    /**
     * current basic account available created tasklist
     * <p>
     * "task_list_pay_wall_basic"
     */
    final public LongPref taskListPayWallBasic = new LongPref("task_list_pay_wall_basic", -1L, this);

    /**
     * current plus account available created tasklist
     * <p>
     * "task_list_pay_wall_plus"
     */
    final public LongPref taskListPayWallPlus = new LongPref("task_list_pay_wall_plus", -1L, this);

    /**
     * current premium account available created tasklist
     * <p>
     * "task_list_pay_wall_premium"
     */
    final public LongPref taskListPayWallPremium = new LongPref("task_list_pay_wall_premium", -1L, this);

    /**
     * current pro account available created tasklist
     * <p>
     * "task_list_pay_wall_pro"
     */
    final public LongPref taskListPayWallPro = new LongPref("task_list_pay_wall_pro", -1L, this);

    /**
     * current basic account available created repeat task
     * <p>
     * "task_repeat_pay_wall_basic"
     */
    final public LongPref taskRepeatPayWallBasic = new LongPref("task_repeat_pay_wall_basic", -1L, this);

    /**
     * current plus account available created repeat task
     * <p>
     * "task_repeat_pay_wall_plus"
     */
    final public LongPref taskRepeatPayWallPlus = new LongPref("task_repeat_pay_wall_plus", -1L, this);

    /**
     * current premium account available created repeat task
     * <p>
     * "task_repeat_pay_wall_premium"
     */
    final public LongPref taskRepeatPayWallPremium = new LongPref("task_repeat_pay_wall_premium", -1L, this);

    /**
     * current pro account available created repeat task
     * <p>
     * "task_repeat_pay_wall_pro"
     */
    final public LongPref taskRepeatPayWallPro = new LongPref("task_repeat_pay_wall_pro", -1L, this);

    /**
     * current basic account available created repeat schedule
     * <p>
     * "schedule_repeat_pay_wall_basic"
     */
    final public LongPref scheduleRepeatPayWallBasic = new LongPref("schedule_repeat_pay_wall_basic", -1L, this);

    /**
     * current plus account available created repeat schedule
     * <p>
     * "schedule_repeat_pay_wall_plus"
     */
    final public LongPref scheduleRepeatPayWallPlus = new LongPref("schedule_repeat_pay_wall_plus", -1L, this);

    /**
     * current premium account available created repeat schedule
     * <p>
     * "schedule_repeat_pay_wall_premium"
     */
    final public LongPref scheduleRepeatPayWallPremium = new LongPref("schedule_repeat_pay_wall_premium", -1L, this);

    /**
     * current pro account available created repeat schedule
     * <p>
     * "schedule_repeat_pay_wall_pro"
     */
    final public LongPref scheduleRepeatPayWallPro = new LongPref("schedule_repeat_pay_wall_pro", -1L, this);

    /**
     * current basic account available created repeat task's schedule
     * <p>
     * "task_repeat_schedule_pay_wall_basic"
     */
    final public LongPref taskRepeatSchedulePayWallBasic = new LongPref("task_repeat_schedule_pay_wall_basic", -1L, this);

    /**
     * current plus account available created repeat task's schedule
     * <p>
     * "task_repeat_schedule_pay_wall_plus"
     */
    final public LongPref taskRepeatSchedulePayWallPlus = new LongPref("task_repeat_schedule_pay_wall_plus", -1L, this);

    /**
     * current premium account available created repeat task's schedule
     * <p>
     * "task_repeat_schedule_pay_wall_premium"
     */
    final public LongPref taskRepeatSchedulePayWallPremium = new LongPref("task_repeat_schedule_pay_wall_premium", -1L, this);

    /**
     * current pro account available created repeat task's schedule
     * <p>
     * "task_repeat_schedule_pay_wall_pro"
     */
    final public LongPref taskRepeatSchedulePayWallPro = new LongPref("task_repeat_schedule_pay_wall_pro", -1L, this);

    /**
     * current basic account task create note limit
     * <p>
     * "task_create_note_basic"
     */
    final public LongPref taskCreateNoteBasic = new LongPref("task_create_note_basic", -1L, this);

    /**
     * current plus account task create note limit
     * <p>
     * "task_create_note_plus"
     */
    final public LongPref taskCreateNotePlus = new LongPref("task_create_note_plus", -1L, this);

    /**
     * current premium account task create note limit
     * <p>
     * "task_create_note_premium"
     */
    final public LongPref taskCreateNotePremium = new LongPref("task_create_note_premium", -1L, this);

    /**
     * current pro account task create note limit
     * <p>
     * "task_create_note_pro"
     */
    final public LongPref taskCreateNotePro = new LongPref("task_create_note_pro", -1L, this);

    /**
     * Empty string, not null, is the default here, unlike the string prefs below that default to
     * null.
     */
    final public StringPref taskPreTaskList = new StringPref("TASK_PRE_TASK_LIST", "", this);

    /**
     * The title of the notebook that stands for the cooperation space in the by-notebook note
     * list (that group is shown under the cooperation-space label); empty when there is none.
     */
    final public StringPref cooperationSpaceName = new StringPref("COOPERATION_SPACE_NAME", "", this);

    public StringPref cooperationSpaceName() {
        return cooperationSpaceName;
    }

    /**
     * Defaults to null, so readers must handle a missing value.
     */
    final public StringPref tempTaskInfo = new StringPref("temp_task_info", null, this);


    /**
     * Null default: no nickname stored until one is set.
     */
    final public StringPref userWechatNickname = new StringPref("user_wechat_nickname", null, this);

    /**
     * Same null default as the nickname above.
     */
    final public StringPref userAppleidNickname = new StringPref("user_appleid_nickname", null, this);


    /**
     * SN update account paywall info last update time
     */
    final public LongPref snPaywallInfoUpdateTime = new LongPref("sn_paywall_info_update_time", -1L, this);

    // The task feature limits per level (BaseAccount.featureLimits()), under the names the paywall
    // reads: the same prefs as the pay wall fields above; the unsorted limit is the "default" list's.
    final public LongPref basicTaskLimit = taskPayWallBasic;
    final public LongPref plusTaskLimit = taskPayWallPlus;
    final public LongPref basicUnsortedLimit = taskPayWallDefaultBasic;
    final public LongPref plusUnsortedLimit = taskPayWallDefaultPlus;
    final public LongPref basicTaskListLimit = taskListPayWallBasic;
    final public LongPref plusTaskListLimit = taskListPayWallPlus;
    final public LongPref basicRepeatLimit = taskRepeatPayWallBasic;
    final public LongPref plusRepeatLimit = taskRepeatPayWallPlus;
    final public LongPref basicNoteSizeLimit = new LongPref("task_note_size_limit_basic", -1L, this);
    final public LongPref plusNoteSizeLimit = new LongPref("task_note_size_limit_plus", -1L, this);
    final public LongPref basicUploadLimit = new LongPref("task_upload_limit_basic", -1L, this);
    final public LongPref plusUploadLimit = new LongPref("task_upload_limit_plus", -1L, this);
    final public LongPref basicReminderLimit = new LongPref("task_reminder_limit_basic", -1L, this);
    final public LongPref plusReminderLimit = new LongPref("task_reminder_limit_plus", -1L, this);
}
