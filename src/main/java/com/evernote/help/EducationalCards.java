/*
 * Supplies the behaviour for a set of tip and upsell message cards: wantToShow decides whether a
 * card may appear, updateStatus moves a card's stored state between NOT_SHOWN, BLOCKED and
 * COMPLETE, and getCardActions builds the buttons each card type offers. The title, body,
 * highlightable text, icon and custom card hooks return null or 0. shown and dismissed both
 * dismiss the sibling offline-notebook upsell cards, so at most one of those three stays active,
 * and both clear the stored notebook value for the reminder variant. The share-notebook action
 * shares a click timestamp with its background task to ignore repeated taps.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.RelatedContentManager;
import com.evernote.messages.Card;
import com.evernote.messages.MessageCardProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.notebook.NotebookCursorLoader;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.FeatureFlags;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

import logging.Logger2;

import paywall.PayWallDiscountUtils;

import content.ContentClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EducationalCards implements MessageCardProducer {
    /**
     * Declared here but not used by any code in this class.
     */
    protected static final Logger2 LOGGER = Logger2.forClass(EducationalCards.class);

    /**
     * Time in milliseconds of the last accepted share-notebook tap, or 0 once the share screen has
     * been started. It is volatile because the UI thread writes it when a tap is accepted, while
     * onPostExecute resets it after the background task finishes.
     */
    protected volatile long mShareNotebookClicked;

    /**
     * Runs on a background thread from the SHARE_NB action and returns a pair whose first value is
     * a notebook identifier and whose second is the matching name. It walks the queried page and
     * picks the first row where column 3 is positive and column 2 differs from the account's
     * default notebook. If no row qualifies, or any exception is thrown, it falls back to the
     * default notebook and its looked-up name. For example, rows (default, 5) and (other, 2) yield
     * "other", because the first row is skipped as the default.
     */
    protected static Pair<String, String> getMostRecentNotebookWithNotes(Context context, @NonNull AppAccountInfo account) {
        String owner = account.getDefaultNotebook();

        Cursor cursor = null;
        try {
            // The cursor is assigned before any row is read, so the finally block can close it on
            // every path, including the early return inside the loop.
            NotebookCursorLoader.NotebookQueryResult r = account.getAccount().notebooks().getNotebookPage(4, false, true, false);
            cursor = r.cursor;

            if (cursor.moveToFirst()) {
                do {
                    // Column 3 holds the count that must be positive, column 2 the identifier
                    // compared with the default, and column 1 the name returned with it.
                    int count = cursor.getInt(3);
                    String nbOwner = cursor.getString(2);
                    if (count > 0 && !owner.equals(nbOwner)) {
                        return Pair.create(nbOwner, cursor.getString(1));
                    }

                } while (cursor.moveToNext());

            }

            // fall back to the account's own notebook
            return Pair.create(owner, account.getAccount().notebooks().getNotebookName(owner, false));
        } catch (Exception e) {
            // Any failure, such as a failed query or a null default notebook reaching equals, ends
            // here and degrades to the default notebook instead of failing the share action.
            return Pair.create(owner, account.getAccount().notebooks().getNotebookName(owner, false));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the offline-notebook card types other than the one passed in. For any of the three
     * offline types this is the other two, which fits the initial capacity of 2. It is only called
     * after isOfflineNotebookCard has confirmed the type.
     */
    private List<MessageTypes.CardType> getOtherOfflineNotebookCards(MessageTypes.CardType type) {
        final ArrayList<MessageTypes.CardType> otherOfflineCards = new ArrayList<>(2);
        if (type != MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL) {
            otherOfflineCards.add(MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL);
        }
        if (type != MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER) {
            otherOfflineCards.add(MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER);
        }
        if (type != MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            otherOfflineCards.add(MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
        }
        return otherOfflineCards;
    }

    private boolean isOfflineNotebookCard(MessageTypes.CardType type) {
        return type == MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL ||
                type == MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER ||
                type == MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER;
    }

    /**
     * When the given type is one of the three offline upsell cards, dismisses the other two so
     * that they are not shown alongside or after it. Other card types are left untouched.
     */
    protected void dismissOtherOfflineNbCards(BaseAccount account, MessageTypes.CardType type) {
        if (isOfflineNotebookCard(type)) {
            for (MessageTypes.CardType card : getOtherOfflineNotebookCards(type)) {
                MessageManager.getInstance().dismissCard(account, card, false, true);
            }
        }
    }

    @Override
    public String getHighlightableBodyText(final Context context,
                                           final BaseAccount account,
                                           final MessageTypes.CardType type) {
        return null;
    }

    @Override
    public String getTitle(Context context, BaseAccount account, MessageTypes.CardType type) {
        return null;
    }

    @Override
    public String getBody(Context context, BaseAccount account, MessageTypes.CardType type) {
        return null;
    }

    @Override
    public int getIcon(Context context, BaseAccount account, MessageTypes.CardType type) {
        return 0;
    }

    @Override
    public Card getCustomCard(Activity activity, BaseAccount account, MessageTypes.CardType type) throws Exception {
        return null;
    }

    /**
     * Runs the same clean-up as shown. Clearing the stored notebook value makes wantToShow return
     * false for OFFLINE_NOTEBOOK_UPSELL_REMINDER from then on, because that check requires the
     * value to be non-null.
     */
    @Override
    public void dismissed(Context context, BaseAccount account, MessageTypes.CardType type, boolean userDismissed) {
        dismissOtherOfflineNbCards(account, type);
        if (type == MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            AppPreferences.nbGuidForOfflineNbUpsell.setValue(null);
        }
    }

    /**
     * Returns null for a null account or for any type not handled below, so only the listed card
     * types get buttons. Actions that only launch a screen return false. Actions that change the
     * card to USER_DISMISSED return true, apart from OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER button 1,
     * which also shows a toast.
     */
    @Override
    public Card.CardAction getCardActions(final Activity activity, final BaseAccount account, final MessageTypes.CardType type) {
        if (null == account) {
            return null;
        }
        switch (type) {
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return new Card.CardAction() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getActionText(int index) {
                        // An out-of-range index falls back to the first label instead of returning
                        // null.
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.card_context_action_0);
                            case 1:
                                return activity.getString(R.string.card_context_action_1);
                            default:
                                return activity.getString(R.string.card_context_action_0);
                        }
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Button 0 opens a help page in the browser, choosing the URL by the
                        // account's region flag, and leaves the card state unchanged.
                        if (index == 0) {
                            Intent learnMoreIntent = new Intent(Intent.ACTION_VIEW);
                            RelatedContentManager.getInstance();
                            learnMoreIntent.setData(Uri.parse(account.getInfo().isChinaRegion()
                                    ? "https://www.notescn.example/context/faq/?utm_source=notescn_app&utm_medium=android"
                                    : "https://notesapp.example/context-redirect?utm_source=notescn_app&utm_medium=android"));
                            AppComponents.accountManager().addAccountToIntent(learnMoreIntent, account);
                            activity.startActivity(learnMoreIntent);
                            return false;
                        }
                        // Button 1 hides the card as if the user dismissed it. The dismissal count
                        // then applies in updateStatus.
                        if (index == 1) {
                            MessageManager.getInstance().setCardState(type, MessageTypes.CardState.USER_DISMISSED, false);
                            return true;
                        }
                        return true;
                    }
                };
            case WIDGET:
                return new Card.CardAction() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getActionText(int index) {
                        // The only button, so the index is ignored.
                        return activity.getString(R.string.card_widget_action_0);
                    }

                    @Override
                    public boolean performAction(int index) {
                        Intent i = new Intent();
                        i.setClass(activity, WidgetFleActivity.class);
                        AppComponents.accountManager().addAccountToIntent(i, account);
                        activity.startActivity(i);
                        return false;
                    }
                };
            case EMAIL_TO_EVERNOTE:
                return new Card.CardAction() {

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getActionText(int index) {
                        return activity.getString(R.string.card_email_action_0);
                    }

                    @Override
                    public boolean performAction(int index) {
                        // The account's email gateway address is placed in a new-contact form
                        // together with a display name chosen by the account's region. The card is
                        // marked COMPLETE as soon as the form is launched, whether or not the
                        // contact is saved.
                        final String dest = account.getInfo().getEmailGateway();
                        Intent addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, ChinaNetworkUtil.isChinaAccount(account) ?  "NotesCN" : "NotesApp");
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, dest);
                        AppComponents.accountManager().addAccountToIntent(addContactIntent, account);
                        // A negative request code means Android delivers no result back to the
                        // activity, so this behaves like startActivity.
                        activity.startActivityForResult(addContactIntent, -1);
                        MessageManager.getInstance().setCardState(type, MessageTypes.CardState.COMPLETE, false);
                        return false;
                    }
                };
            case PIN_LOCK_FINGERPRINT:
                return new Card.CardAction() {

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getActionText(int index) {
                        return activity.getString(R.string.connect);
                    }

                    @Override
                    public boolean performAction(int index) {
                        Intent goTo = new Intent(activity, EvernotePreferenceActivity.class);
                        // This extra asks the preference activity to open directly on the security
                        // settings fragment.
                        goTo.putExtra(":android:show_fragment", SecurityPreferenceFragment.class.getName());
                        activity.startActivity(goTo);
                        return false;
                    }
                };
            case BUSINESS_CARD:
                return new Card.CardAction() {

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getActionText(int index) {
                        return activity.getString(R.string.card_business_card_action_0);
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Pass through the location permission intent if location is enabled
                        MagicIntent magicIntent = new MagicIntent.Builder()
                                .setAskForLocationPermission(AppPreferences.gpsAndOrNetworkUseEnabled.value())
                                .setForceStartNewNoteIntent(true)
                                .build();
                        Intent cameraIntent = magicIntent.createIntent(activity);

                        // The card is marked COMPLETE before the camera starts, so updateStatus
                        // returns early for it afterwards even if no card is captured.
                        MessageManager.getInstance().setCardState(type, MessageTypes.CardState.COMPLETE, false);

                        AppComponents.accountManager().addAccountToIntent(cameraIntent, account);
                        activity.startActivity(cameraIntent);
                        return false;
                    }
                };
            case SHARE_NB:
                return new Card.CardAction() {

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getActionText(int index) {
                        return activity.getString(R.string.card_share_action_0);
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Taps within 3000 ms of the last accepted tap are ignored. For example, a
                        // tap at 10,000 ms followed by one at 11,500 ms gives a difference of
                        // 1,500, so the second tap is dropped. After onPostExecute resets the
                        // field to 0, the next tap is always accepted.
                        long now = System.currentTimeMillis();
                        if (now - mShareNotebookClicked < 3000) {
                            return false;
                        }

                        mShareNotebookClicked = now;

                        // The card is completed before the share screen has been built, so a
                        // failure in the background task still leaves it COMPLETE.
                        MessageManager.getInstance().setCardState(type, MessageTypes.CardState.COMPLETE, false);

                        // The notebook lookup runs a database query, so it runs off the UI thread,
                        // and the intent is started back on the UI thread in onPostExecute.
                        AsyncTask<Void, Void, Intent> task = new AsyncTask<Void, Void, Intent>() {

                            @Override
                            protected Intent doInBackground(Void... params) {
                                Pair<String, String> pair = getMostRecentNotebookWithNotes(activity, account.getInfo());
                                Intent shareNotebookIntent = account.notebooks().createShareNotebookIntent(pair.first, pair.second);
                                shareNotebookIntent.putExtra("fd_share_notebook", true);
                                AppComponents.accountManager().addAccountToIntent(shareNotebookIntent, account);
                                return shareNotebookIntent;
                            }

                            @Override
                            protected void onPostExecute(Intent shareNotebookIntent) {
                                activity.startActivity(shareNotebookIntent);
                                mShareNotebookClicked = 0;
                            }
                        };

                        // Uses the shared thread pool so this task does not wait behind other
                        // tasks on the default serial executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        return false;
                    }
                };
            case OFFLINE_NOTEBOOK_UPSELL:
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                // The "saw_upsell" event is sent every time actions are built for the regular
                // variant, not once per card display, and is never sent for the reminder variant.
                if (type == MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL) {
                    Tracker.trackEvent(Tracker.getDefaultCategory(), "saw_upsell", "rglr_offline_card_intro");
                }
                return new Card.CardAction() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getActionText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.card_not_now);
                            case 1:
                                final String upgrade = activity.getString(R.string.upgrade);
                                // A non-empty discount text from the paywall replaces the plain
                                // "upgrade" label, so the button label matches the promotion code
                                // used in performAction.
                                final String discount = PayWallDiscountUtils.getDiscountText("paywall_discount_offline_notebook");
                                if (!TextUtils.isEmpty(discount)) {
                                    return discount;
                                }
                                return upgrade;
                            default:
                                return null;
                        }
                    }

                    @Override
                    public boolean performAction(int index) {
                        switch (index) {
                            case 0:
                                MessageManager.getInstance().setCardState(type, MessageTypes.CardState.USER_DISMISSED, false);
                                return true;
                            case 1:
                                // add track for upgrade action
                                if (type == MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL) {
                                    Tracker.trackEvent(Tracker.getDefaultCategory(), "accepted_upsell", "rglr_offline_card_intro");
                                }
                                // When the paywall supplies no promotion code, the fixed code
                                // below is used instead, so the tier screen always receives a
                                // non-empty code.
                                String code = PayWallDiscountUtils.getPromotionCode("paywall_discount_offline_notebook");
                                if (TextUtils.isEmpty(code)) {
                                    code = "rglr_offline_card_intro";
                                }
                                // Opens the tier screen for the PLUS service level with the
                                // offline feature highlighted, then dismisses the card so that it
                                // does not reappear straight away.
                                Intent offlineNotebookCTAIntent = TierCarouselActivity.createLaunchIntent(account, activity, true, ServiceLevel.PLUS, code);
                                TierCarouselActivity.addHighlightedFeatureToIntent(offlineNotebookCTAIntent, "OFFLINE");
                                activity.startActivity(offlineNotebookCTAIntent);
                                MessageManager.getInstance().setCardState(type, MessageTypes.CardState.USER_DISMISSED, false);
                                return true;
                        }

                        return true;
                    }
                };
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // Like the regular variant, this event fires whenever actions are built for the
                // card.
                Tracker.trackEvent(Tracker.getDefaultCategory(), "saw_upsell", "ctxt_offline_card_isOffline");
                return new Card.CardAction() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getActionText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.got_it);
                            case 1:
                                return activity.getString(R.string.remind_me);
                            default:
                                // An out-of-range index falls back to the reminder label.
                                return activity.getString(R.string.remind_me);
                        }
                    }

                    @Override
                    public boolean performAction(int index) {
                        switch (index) {
                            case 0:
                                MessageManager.getInstance().setCardState(type, MessageTypes.CardState.USER_DISMISSED, false);
                                return true;
                            case 1:
                                Tracker.trackEvent(Tracker.getDefaultCategory(), "accepted_reminder", "ctxt_offline_card_isOffline");
                                // Button 1 turns on the offline upsell notifications, shows a
                                // toast saying the user will be reminded, and dismisses the card.
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.showMessageWithGravity(R.string.toast_we_will_remind_you_later, Toast.LENGTH_LONG, 0);
                                MessageManager.getInstance().setCardState(type, MessageTypes.CardState.USER_DISMISSED, false);
                                return true;
                        }

                        return true;
                    }
                };
        }
        return null;
    }

    @Override
    public void shown(Context context, BaseAccount account, MessageTypes.CardType type) {
        // Showing an offline upsell card immediately dismisses its two siblings. For the reminder
        // variant it clears the stored notebook value, so the reminder is shown at most once per
        // stored value.
        dismissOtherOfflineNbCards(account, type);
        if (type == MessageTypes.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            AppPreferences.nbGuidForOfflineNbUpsell.setValue(null);
        }
        if (type == MessageTypes.CardType.QUICK_NOTE_NOTIFICATION_CARD) {
            // Only the quick-note notification card is tracked on display, with a value of 0.
            Tracker.trackEventWithValue("card_intro", "notification_quick_note_widget", "shown", 0L);
        }
    }

    /**
     * Refreshes the stored state for the WIDGET, BUSINESS_CARD and SHARE_NB types. All other
     * types, non-CardType identifiers, and a null account are left unchanged.
     */
    @Override
    public void updateStatus(MessageManager manager, BaseAccount account, MessageTypes.CardIdentifier cardIdentifier, @NonNull Context context) {
        if (null == account) {
            return;
        }

        if (!(cardIdentifier instanceof MessageTypes.CardType)) {
            return;
        }

        MessageTypes.CardType type = (MessageTypes.CardType) cardIdentifier;
        MessageTypes.CardState current = manager.getCardState(cardIdentifier);
        // A COMPLETE card is never reopened by this method.
        if (current == MessageTypes.CardState.COMPLETE) {
            return;
        }

        // A dismissed card may be reset only while its dismissal count is below the type's
        // maximum. For example, with a maximum of 2, a card dismissed twice keeps its dismissed
        // state, while a card dismissed once can return to NOT_SHOWN below.
        if (current == MessageTypes.CardState.DISMISSED || current == MessageTypes.CardState.USER_DISMISSED) {
            long dismissCount = manager.getDismissCount(cardIdentifier);
            long max_count = ((MessageTypes.CardType) cardIdentifier).getMaxCount();
            if (dismissCount >= max_count) {
                return;
            }
        }

        switch (type) {
            case WIDGET:
                // Once a widget has been added at least once, the card becomes COMPLETE for good.
                // Otherwise it is returned to NOT_SHOWN.
                manager.setCardState(type, AppPreferences.widgetFleUserHasAddedWidgetAtLeastOnce.value() ? MessageTypes.CardState.COMPLETE : MessageTypes.CardState.NOT_SHOWN, false);
                break;
            case BUSINESS_CARD:
                // Business card capture was last used when the newest business-card note was created.
                long ts = account.notes().getLastCreatedDateForContentClass(ContentClass.BUSINESS_CARD);
                // A timestamp of zero or less means no such note was found. For example, a note
                // created 31 days ago gives NOT_SHOWN, while one created 10 days ago gives BLOCKED
                // until it ages past 30 days.
                boolean notUsedRecently = ts <= 0 || ts < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
                manager.setCardState(type, notUsedRecently ? MessageTypes.CardState.NOT_SHOWN : MessageTypes.CardState.BLOCKED, false);
                break;
            case SHARE_NB:
                // Uses the same rule as wantToShow: more than one notebook and fewer than 3 owned
                // shared notebooks. For example, 2 notebooks with 0 shared gives NOT_SHOWN, while
                // 5 notebooks with 3 shared gives BLOCKED.
                if (account.getInfo().getNotebookCount() > 1 && account.notebooks().getOwnedSharedNotebookCount() < 3) {
                    manager.setCardState(type, MessageTypes.CardState.NOT_SHOWN, false);
                } else {
                    manager.setCardState(type, MessageTypes.CardState.BLOCKED, false);
                }
                break;
        }
    }

    @Override
    public boolean wantToShow(final Context context, final BaseAccount account, final MessageTypes.CardType type) {

        // The app-wide preferences are read first because a single flag there suppresses every
        // card this class handles.
        SharedPreferences sp = AppPreferences2.getAppPreferences(context);

        if (sp.getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
            return false;
        }

        if (null == account) {
            return false;
        }

        // Each type checks its own feature flag or preference, and any type without a case here
        // may always be shown.
        switch (type) {
            case TUTORIAL_PIN_LOCK:
                // The pin-lock tutorial is offered only while no PIN has been set.
                return !PinLockHelper.isPinSet(context);
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return AppComponents.features().isEnabled(FeatureFlags.Feature.CONTEXT, account);
            case WIDGET:
                return !AppPreferences.widgetFleUserHasAddedWidgetAtLeastOnce.value();
            case BUSINESS_CARD:
                return AppComponents.features().isEnabled(FeatureFlags.Feature.BUSINESS_CARD_CAMERA, account);
            case SHARE_NB:

                //noinspection RedundantIfStatement
                if (account.getInfo().getNotebookCount() > 1 && account.notebooks().getOwnedSharedNotebookCount() < 3) {
                    return true;
                } else {
                    return false;
                }

            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // The offline-version upsell needs the offline-notebook feature to be off and the
                // device to be offline at the time of the check.
                return !AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, account) && DisplayUtils.isOffline(context);
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                // The reminder is the reverse case: the device is online, the feature is still
                // off, and a notebook value was stored earlier. shown and dismissed clear that
                // value, which ends the reminder.
                boolean isOffline = DisplayUtils.isOffline(context);

                //noinspection RedundantIfStatement
                if (!isOffline
                        && !AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, account)
                        && AppPreferences.nbGuidForOfflineNbUpsell.value() != null) {
                    return true;
                } else {
                    return false;
                }

            case OFFLINE_NOTEBOOK_UPSELL:
                return !AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, account);
            case PIN_LOCK_FINGERPRINT:
                // The fingerprint card is offered only when the feature flag is enabled and
                // fingerprint unlock is not already turned on in the preferences.
                return (AppComponents.features().isEnabled(FeatureFlags.Feature.FINGERPRINT, account) && !AppPreferences.pinLockFingerprintEnabled.value());
            default:
                return true;
        }
    }
}
