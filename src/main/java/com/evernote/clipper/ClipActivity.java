/*
 * Handles text shared from other apps. When the text is a web URL, or short text containing one,
 * it offers to save the URL to a notebook; anything else goes to the note composer. onCreate
 * chooses the account, extracts the URL, and then takes one of two paths. If the intent names a
 * notebook, it builds a ClipDraftThread clip request at once. Otherwise it may open the business
 * notebook picker (request 2) and then shows the quick send fragment. onShareRequested stores the
 * user's choices in preferences. It then either opens the composer (request 1, whose result
 * finishes the activity) or builds a single clip request guarded by clipInProgress.
 */
package com.evernote.clipper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialCards;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.note.composer.NoteComposerUtils;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.evernote.util.SessionTracker;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An Activity that is launched when the user tries to clip anything from
 * another application.  It lets the user select a notebook and click save.
 */
public class ClipActivity extends EvernoteFragmentActivity implements QuickSendFragment.Callback {
    protected static final Logger2 logger = new Logger2("ClipActivity", null);

    /**
     * Kept so the composer can be started later with the original extras and type.
     */
    protected Intent clipIntent;
    /**
     * Set only when onCreate detects a URL.
     */
    protected String clipUrl;
    protected String clipSubject;

    private SharedPreferences prefs = AppPreferences2.getAppPreferences(Evernote.getAppContext());
    /**
     * Set once under synchronized(this) in onShareRequested; after that, further confirmations on
     * this instance build no second clip request.
     */
    private boolean clipInProgress;
    /**
     * One hour in milliseconds, set in onShareRequested just before the dialog time check.
     */
    private long dialogCycle;

    private void startNoteComposer(Intent intent, QuickSendFragment.NotebookInfo notebookInfo, List<String> tags) {
        // Copies the incoming intent so the shared text, subject and type reach
        // NewNoteAloneActivity unchanged.
        Intent ci = new Intent(intent);
        ci.setClass(this, NewNoteAloneActivity.class);
        ci.setFlags(0); // clear the flags copied from the incoming intent
        if (notebookInfo != null) {
            // Pass notebook guid or linked info:
            if (notebookInfo.isLinked()) {
                ci.putExtra("LINKED_NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            } else {
                ci.putExtra("NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            }
        }
        if (tags != null && !tags.isEmpty()) {
            // Pass tags:
            if (tags instanceof ArrayList<?>) {
                ci.putExtra("TAG_NAME_LIST", (ArrayList<String>) tags);
            } else {
                ci.putExtra("TAG_NAME_LIST", new ArrayList<String>(tags));
            }
        }
        // Request code 1; onActivityResult finishes this activity when the composer returns,
        // whatever its result.
        startActivityForResult(ci, 1);
    }

    private void showQuickSendFragment(String notebookGuid) {
        // The stored count plus one is written straight back. For example, a stored 2 becomes 3,
        // and only that third launch shows the education text and sends the tracking events.
        int launchCount = prefs.getInt("CLIPPER_LAUNCH_COUNT", 0) + 1;

        boolean lastShareClipped = prefs.getBoolean("lastShareClipped", true);

        prefs.edit().putInt("CLIPPER_LAUNCH_COUNT", launchCount).apply();

        // The full-article box is pre-checked only when the web clipper feature is enabled and the
        // last share was clipped; with no stored value the last share counts as clipped.
        boolean checked =
                AppComponents.features().isEnabled(FeatureFlags.Feature.WEB_CLIPPER, getAccount()) && lastShareClipped;
        QuickSendFragment.Builder quickSendBuilder = new QuickSendFragment.Builder();
        if (launchCount == 3) {
            quickSendBuilder.setEducation(getString(R.string.clipper_education_title), getString(R.string.clipper_education_text));
            Tracker.trackEvent("web_clipper", "clip_button", "open_clip_menu", 0);
            Tracker.trackScreen("/webclipper_menu");
        }

        quickSendBuilder.setCheckBox(getString(R.string.clip_full_article), checked);
        quickSendBuilder.setSelectedNotebookGuid(notebookGuid);
        quickSendBuilder.setToast(getString(R.string.saving_full_article), true);
        quickSendBuilder.setToast(getString(R.string.creating_new_note_with_text), false);
        quickSendBuilder.setShowShareButton(false);
        quickSendBuilder.setFragmentClass(QuickSendFragmentExtension.class);

        QuickSendFragment quickSendFragment = quickSendBuilder.build();
        // Adds the fragment over the activity's content view.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, quickSendFragment).commit();
    }

    /**
     * Called when the user confirms the quick send dialog.
     *
     * @param notebookInfo the selected notebook, or null for the default notebook
     * @param tags         An array of tag names
     * @param checked      true  - full-page clipping
     *                     false - open the note composer
     * @param openShare    passed on to the clip request
     */
    @Override
    public void onShareRequested(QuickSendFragment.NotebookInfo notebookInfo, ArrayList<String> tags, boolean checked,
            boolean openShare) {
        SharedPreferences.Editor editor = prefs.edit();
        // Remembers the checkbox state, which pre-checks the box the next time
        // showQuickSendFragment runs.
        editor.putBoolean("lastShareClipped", checked);
        // Only a non-empty guid is stored, so an empty choice keeps the previously saved notebook.
        if (notebookInfo != null && !TextUtils.isEmpty(notebookInfo.getNotebookGuid())) {
            editor.putString("CLIPPER_LAST_NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
        }
        editor.apply();

        // save the clipper's last used user id
        AppPreferences.clipperLastUsedId.setValue(AccountUtils.getEffectiveUserId(getAccount()));

        // Checking and setting clipInProgress inside this block stops two quick confirmations from
        // both creating clip requests.
        synchronized (this) {
            // A null notebook means the account's default notebook, loaded here so both paths
            // receive a NotebookInfo.
            if (notebookInfo == null) {
                BaseAccount account = getAccount();
                String notebookGuid = account.getInfo().getDefaultNotebookGuid();
                notebookInfo = QuickSendFragment.NotebookInfo.loadInfo(notebookGuid, account);
            }
            // With the box unchecked, the shared item goes to the composer instead of being
            // clipped.
            if (!checked) {
                startNoteComposer(clipIntent, notebookInfo, tags);
            } else if (!clipInProgress) { // disable duplicate requests
                clipInProgress = true;
                ClipDraftThread.ClipRequest req = new ClipDraftThread.ClipRequest(this, getAccount());
                req.withSource(clipSubject);
                req.notebook = notebookInfo;
                req.withTags(tags);
                req.withOpenShare(openShare);
                req.withAuthor("android.clipper.evernote");
                req.fromUrl(clipUrl);

                // Mark that the user used web clipper in the hooks and triggers wizard.
                TutorialCards.updateFeatureUsed(
                        this, TutorialCards.TutorialFeature.WEB_CLIPPER, true);

                //Mark that the user has now "satisfied" the clip feature of the hooks and triggers series
                if (AppPreferences2.getLongValue("PREFS_LAST_WEB_CLIP_TIME", 0L) == 0L && HvaCards.isCardSeriesActive()) {
                    HvaCards.logEvent("clip", "satisfied");
                }
                AppPreferences2.writeLong("PREFS_LAST_WEB_CLIP_TIME", System.currentTimeMillis());

                dialogCycle = TimeUtils.hoursToMillis(1);
                // While TimeUtils.hasElapsed reports the hour not yet passed since the stored show
                // time, that time is removed and dialog 324 is shown; its button finishes the
                // activity. Otherwise the activity finishes at once.
                if (!TimeUtils.hasElapsed(AppPreferences2.getLongValue("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME", 0L), dialogCycle)) {
                    AppPreferences2.removePreferences("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME");
                    betterShowDialog(324);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        logger.debug("buildDialog id=" + id , null);
        // Dialog 324 closes itself and finishes the activity; dialog 1 only closes itself. Any
        // other id yields null.
        switch (id) {
        case 324:
            return new ENAlertDialogBuilder(this)
                    .setMessage(R.string.hooks_and_triggers_trigger_2_step_3_dialog_text)
                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    betterRemoveDialog(324);
                                    finish();
                                }
                            })
                    .create();
        case 1:
            return new ENAlertDialogBuilder(this)
                    .setTitle(R.string.clip_device_not_supported_title)
                    .setMessage(R.string.clip_device_not_supported_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    betterRemoveDialog(1);
                                }
                            })
                    .create();
        default:
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefers the account last used with the clipper if it is still logged in. When it is not,
        // the current account is kept, unless that account is invalid, in which case the user is
        // asked to sign in and the activity ends.
        final int userId = AppPreferences.clipperLastUsedId.getValue();
        final BaseAccount account = AppComponents.accountManager().getAccount(userId);
        if (account != null && account.isLoggedIn()) {
            setAccount(account, false);
        } else if (!getAccount().isValid()) {
            // if the user isn't logged in. don't do anything
            logger.debug("User not signed in", null);
            ToastUtils.showMessageWithGravity(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG,
                                              Gravity.NO_GRAVITY);
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showMessageWithGravity(R.string.clip_type_not_supported, Toast.LENGTH_SHORT,
                                              Gravity.NO_GRAVITY);
            finish();
            return;
        }

        clipIntent = intent;
        clipSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence sendUrl = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        String type = intent.getType();
        boolean urlDetected = false;

        // Only plain text, or an intent with no type, is examined for a URL; every other type goes
        // to the composer.
        if (type == null || "text/plain".equals(type)) {
            if (sendUrl != null) {
                // if the entire string is a url, just clip that as a url
                Pattern pattern = Patterns.WEB_URL;
                Matcher matcher = pattern.matcher(sendUrl);
                // The whole text must be one web URL, and Evernote links are excluded.
                if (matcher.matches() && !NoteComposerUtils.isEvernoteLink(sendUrl.toString())) {
                    urlDetected = true;
                    clipUrl = sendUrl.toString();
                    // A URL whose path contains "/webclipper/android/", in any case, gets
                    // "?hide=true" appended.
                    int index = clipUrl.toLowerCase().indexOf("/webclipper/android/");
                    if (index > -1) {
                        clipUrl += "?hide=true";
                    }
                } else if (sendUrl.length() < 280 && matcher.find()) {
                    String url = matcher.group();
                    clipUrl = url;
                    String title = sendUrl.toString();
                    StringBuilder content = new StringBuilder();
                    for (String s : title.split("\n")) {
                        content.append("<div>").append(s).append("</div>");
                    }
                    content = new StringBuilder(content.toString().replace(url, "<a href=\"" + url + "\">" + url + "</a>"));
                    urlDetected = true;
                }
            }
        }

        // No URL was found, so the intent goes to the composer without notebook or tags; its
        // result finishes the activity.
        if (!urlDetected) {
            // Not a URL; send as a standard item through the composer:
            startNoteComposer(intent, null, null);
            return;
        }

        // Otherwise, very likely a URL was detected for clipping
        // track session
        SessionTracker.getInstance().recordLoginEvent(getAccount());
        // An intent that names a notebook through NOTE_GUID, with IS_LINKED and REASON, gets its
        // clip request built directly without showing the quick send UI.
        String msgNotebookGuid = intent.getStringExtra("NOTE_GUID");
        if (msgNotebookGuid != null) {
            boolean useLinkedNotebookGuid = intent.getBooleanExtra("IS_LINKED", false);
            String clipType = intent.getStringExtra("REASON");
            ClipDraftThread.ClipRequest req = new ClipDraftThread.ClipRequest(this, getAccount());
            req.withSource(clipSubject);
            req.withNotebookName(msgNotebookGuid, useLinkedNotebookGuid, clipType);
            req.fromUrl(clipUrl);
        } else {
            Tracker.trackEvent("web_clipper", "clip_button", "show_clip_button", 0);
            // Only on a fresh start; after recreation the fragment manager restores the fragment
            // added earlier, so adding it again would duplicate it.
            if (savedInstanceState == null) {
                String notebookGuid;
                final BaseAccount currentAccount = getAccount();
                // Uses the default notebook, or the business notebook when isNotInvalidated is
                // false.
                if (currentAccount.isNotInvalidated()) {
                    notebookGuid = currentAccount.getInfo().getDefaultNotebookGuid();
                } else {
                    notebookGuid = currentAccount.getInfo().getBusinessNotebookGuid();
                }
                // The last notebook used with the clipper takes precedence, and the guid computed
                // above is only the fallback.
                String notebookGuidPreference = prefs.getString(
                        "CLIPPER_LAST_NOTEBOOK_GUID", notebookGuid);
                // With no notebook known and the test business setting off, the user first picks a
                // notebook; request 2 resumes in onActivityResult.
                if (TextUtils.isEmpty(notebookGuidPreference) && !AppPreferences.TestPreferences.BusinessSettings.getValue()) {
                    // No notebook known yet, let the user pick one first:
                    Intent bizNotebookPicker = new Intent(this, DefaultBusinessNotebookActivity.class);
                    AppComponents.accountManager().addAccountExtraToIntent(bizNotebookPicker, currentAccount);
                    startActivityForResult(bizNotebookPicker, 2);
                } else {
                    showQuickSendFragment(notebookGuidPreference);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
          // Recorded on every destroy, whichever path ended the activity.
          Tracker.trackEventWithExtras("url_drag", "drag_to_clipper_suc", "", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the composer and always ends the activity. Request 2 is the notebook
        // picker, after which the account's business notebook is read again; if it is still empty
        // the activity ends.
        switch (requestCode) {
            case 1:
                finish();
                break;
            case 2: {
                String notebookGuid = getAccount().getInfo().getBusinessNotebookGuid();
                if (!TextUtils.isEmpty(notebookGuid)) {
                    showQuickSendFragment(notebookGuid);
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public String getGAName() {
        return "ClipActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    /**
     * Public and static, because the platform re-creates fragments by class and the builder
     * receives this class through setFragmentClass. Each override records a tracking event before
     * the default behaviour runs.
     */
    public static class QuickSendFragmentExtension extends QuickSendFragment {
        @Override
        protected void openTagEditor() {
            Tracker.trackEvent("web_clipper", "clip_menu", "add_tag", 0);
            super.openTagEditor();
        }

        @Override
        protected void openNotebookPicker() {
            Tracker.trackEvent("web_clipper", "clip_menu", "change_notebook", 0);
            super.openNotebookPicker();
        }
    }
}
