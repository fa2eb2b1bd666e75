/*
 * Handles taps on widget list items by choosing an account and then acting on the first request
 * found in the intent's extras. The account comes from the intent, falling back to the active or
 * default one. The branches are checked in a fixed order: a wrapped original intent, a note to
 * view, a date change, a reminder done or undone toggle, and a quick reminder. Every branch except
 * the reminder toggle builds an intent carrying the account extra and starts an activity; the
 * toggle enqueues work for ReminderService. Any exception is logged and not rethrown.
 */
package com.evernote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.ReminderService;
import com.evernote.util.AppComponents;
import com.evernote.util.WidgetUtils;

import content.ContentClass;

public class EvernoteWidgetListClickActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intentOrig) {
        // A null broadcast is ignored.
        if (intentOrig == null) {
            return;
        }

        try {
            Intent intent = intentOrig;
            AccountManager mgr = AppComponents.accountManager();
            BaseAccount account = mgr.getAccountFromIntent(intent);
            if (account == null) {
                account = mgr.getActiveAccountOrDefault();
            }
            // A wrapped intent is launched unchanged; if its account extra differs from the chosen
            // account, that account is activated first so the activity opens under it.
            Intent originalIntent = (Intent) intent.getParcelableExtra("EXTRA_ORIGINAL_INTENT");
            if (originalIntent != null) {
                intent = originalIntent;

                if (AppComponents.accountManager().isAccountExtraDifferent(intent, account)) {
                    AppComponents.accountManager().activateAccount(AppComponents.accountManager().getAccountFromIntent(intent));
                }
                context.startActivity(intent);

            } else {
                // In this branch intent is still intentOrig, so reads from either return the same
                // extras.
                String noteGuid = intent.getStringExtra("EXTRA_VIEW_NOTE");
                if (!TextUtils.isEmpty(noteGuid)) {
                    // The extra's value is parsed as a Uri and becomes the data of an ACTION_VIEW
                    // intent.
                    Uri noteUri = Uri.parse(noteGuid);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // receiver context rather than from an activity.
                    intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setData(noteUri);
                    AppComponents.accountManager().addAccountExtraToIntent(intent, account);
                    intent.putExtra("EXTRA_DISMISS_KEYGUARD", true);
                    // With a default of -1 and a check for greater than zero, a missing or zero
                    // list type adds nothing; a positive value is sent as a one-element array
                    // holding its WidgetTypes name.
                    int widgetTypeInt = intentOrig.getIntExtra("WIDGET_NOTE_LIST_TYPE", -1);
                    if (widgetTypeInt > 0) {
                        String widgetType = WidgetTypes.getTypeName(widgetTypeInt);
                        intent.putExtra("WIDGET_LIST_TYPES", new String[]{widgetType});
                    }
                    // Content class data from the incoming intent is carried over to the view
                    // intent.
                    ContentClass.from(intentOrig).copyTo(intent);
                    context.startActivity(intent);
                } else {
                    noteGuid = intent.getStringExtra("EXTRA_CHANGE_DATE");
                    if (!TextUtils.isEmpty(noteGuid)) {
                        intent = new Intent("com.evernote.ui.datetimepicker.action.HEADLESS_MODE").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AppComponents.accountManager().addAccountExtraToIntent(intent, account);
                        // The date is forwarded only when present, and a stored value of -1 is
                        // treated as absent.
                        long dateExtra = intentOrig.getLongExtra("EXTRA_DATE", -1L);
                        if (dateExtra != -1L) {
                            intent.putExtra("EXTRA_DATE", dateExtra);
                        }
                        intent.putExtra("EXTRA_NOTE_GUID", noteGuid);
                        context.startActivity(intent);

                    } else {
                        noteGuid = intent.getStringExtra("EXTRA_REMINDER_DONE_UNDONE");
                        if (!TextUtils.isEmpty(noteGuid)) {
                            intent = new Intent();
                            // A missing completion flag reads as false, which selects MARK_UNDONE.
                            intent.setAction((intentOrig.getBooleanExtra("EXTRA_REMINDER_MARK_COMPLETE", false)) ? "com.evernote.client.ReminderService.action.MARK_DONE" : "com.evernote.client.ReminderService.action.MARK_UNDONE");
                            AppComponents.accountManager().addAccountExtraToIntent(intent, account);
                            intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
                            if (intentOrig.hasExtra("EXTRA_LINKED_NOTEBOOK_GUID")) {
                                intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID",
                                        intentOrig.getStringExtra("EXTRA_LINKED_NOTEBOOK_GUID"));
                            }
                            int jobId = ReminderService.JOB_ID;
                            // The reminder change runs as background work, so no activity is
                            // started on this path.
                            EvernoteJobIntentService.enqueueWork(ReminderService.class, intent);
                        } else {
                            // If none of the earlier extras is set and this flag is false or
                            // missing, the tap does nothing.
                            if (intent.getBooleanExtra("EXTRA_QUICK_REMINDER", false)) {
                                intent = new Intent("com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                AppComponents.accountManager().addAccountExtraToIntent(intent, account);
                                // WIDGET_TYPE is copied even when absent, in which case the put
                                // carries null.
                                intent.putExtra("WIDGET_TYPE", intentOrig.getStringExtra("WIDGET_TYPE"));
                                int defaultWidgetId = WidgetUtils.DEFAULT_WIDGET_ID;
                                // The linked notebook guid and the notebook guid are each copied
                                // only when the incoming intent holds them.
                                if (intentOrig.hasExtra("LINKED_NOTEBOOK_GUID")) {
                                    intent.putExtra("LINKED_NOTEBOOK_GUID",
                                            intentOrig.getStringExtra("LINKED_NOTEBOOK_GUID"));
                                }
                                if (intentOrig.hasExtra("NOTEBOOK_GUID")) {
                                    intent.putExtra("NOTEBOOK_GUID",
                                            intentOrig.getStringExtra("NOTEBOOK_GUID"));
                                }
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Failures from account lookup or any startActivity call end here, so the broadcast
            // never throws.
            Log.e("ListClickActionService", "exception in EvernoteWidgetListClickActionService", e);
        }
    }
}
