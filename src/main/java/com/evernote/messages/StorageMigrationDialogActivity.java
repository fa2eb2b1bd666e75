/*
 * Shows the user a dialog for the storage migration status held by StorageMigrationJob. When the
 * dialog is dismissed, the shown "_NOTIFY" status is moved to its settled counterpart so the same
 * notice is not raised again. The nested producer tells the message system when to launch the
 * dialog: only for the four notify states and a trigger listed in TRIGGERS. It also marks the card
 * dismissed for good once migration is disabled or done. While started, the activity listens for
 * status changes and rebuilds its content on the UI thread. updateUi records the status it
 * rendered in currentStatus, which dismiss then passes to the compare-and-set as the expected
 * value.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.BaseAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.StorageMigrationJob.MigrationStatus;
import com.evernote.client.StorageMigrationJob.MigrationStatusListener;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.evertask.R;

import logging.Logger2;

public class StorageMigrationDialogActivity extends MaterialDialogActivity {
    protected static final Logger2 LOGGER =
            Logger2.forClass(StorageMigrationDialogActivity.class);

    @Override
    protected void dismiss() {
        // currentStatus stays null until updateUi has rendered a notify state, so dismissing
        // before that leaves the migration status untouched.
        if (currentStatus != null) {
            // Each notify state maps to its resting state: UNREJECTED_NOTIFY becomes MANUAL_READY,
            // and the other three drop the NOTIFY suffix. Any other value has no case here and
            // changes nothing.
            switch (currentStatus) {
                case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                    // The status that was displayed is the expected value, so a status the job has
                    // changed since rendering is not overwritten here.
                    StorageMigrationJob.compareAndSetMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_MANUAL_READY);
                    break;
                case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                    StorageMigrationJob.compareAndSetMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY);
                    break;
                case MIGRATION_STATUS_REJECTED_NOTIFY:
                    StorageMigrationJob.compareAndSetMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_REJECTED);
                    break;
                case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                    StorageMigrationJob.compareAndSetMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS);
                    break;
            }
        }

        super.dismiss();
        // The card goes back to NOT_SHOWN after every dismissal, whichever branch above ran.
        MessageManager.getInstance().updateCardState(
                MessageTypes.CardCategory.STORAGE_MIGRATION_DIALOG,
                MessageTypes.CardState.NOT_SHOWN,
                false);
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return MessageTypes.CardCategory.STORAGE_MIGRATION_DIALOG;
    }

    public static class StorageMigrationProducer implements CardProducer {

        @Override
        public boolean wantToShow(Context context, BaseAccount account, CardTrigger trigger) {
            boolean result = false;
            // Triggers outside CardProducer.TRIGGERS are rejected before the migration status is
            // even read.
            if (!TRIGGERS.contains(trigger)) {
                return result;
            }
            MigrationStatus status = StorageMigrationJob.getMigrationStatus();
            if (status != null) {
                // These are the same four states that updateUi renders and dismiss resolves, so
                // the dialog is only requested when it has something to show.
                if (status == MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY
                        || status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY
                        || status == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY
                        || status == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public boolean showDialog(Context context, BaseAccount account, MessageTypes.CardCategory options) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the given context is not an
            // Activity.
            final Intent dialogIntent = new Intent(context,
                    StorageMigrationDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
            return true;
        }

        @Override
        public void updateStatus(MessageManager mgr, BaseAccount account, MessageTypes.CardIdentifier id, Context context) {
            MigrationStatus status = StorageMigrationJob.getMigrationStatus();
            // With no status yet, the card state is left exactly as it was.
            if (status == null) {
                return;
            }
            switch (status) {
                // Once migration is disabled or finished the card is retired with
                // DISMISSED_FOREVER, while every other status leaves it eligible as NOT_SHOWN.
                case MIGRATION_STATUS_DISABLED:
                case MIGRATION_STATUS_DONE:
                    MessageManager.getInstance().updateCardState(
                            MessageTypes.CardCategory.STORAGE_MIGRATION_DIALOG,
                            MessageTypes.CardState.DISMISSED_FOREVER,
                            false);
                    break;
                default:
                    MessageManager.getInstance().updateCardState(
                            MessageTypes.CardCategory.STORAGE_MIGRATION_DIALOG,
                            MessageTypes.CardState.NOT_SHOWN,
                            false);
            }
        }
    }

    /**
     * Registered in onStart and removed in onStop, so status changes only redraw the dialog while
     * it is started. runOnUiThread moves the redraw onto the UI thread because updateUi changes
     * views.
     */
    protected MigrationStatusListener memoryStateListener = new MigrationStatusListener() {

        @Override
        public void onMigrationStatusChanged(MigrationStatus prev, MigrationStatus newValue) {
            LOGGER.info("Memory State Preference Changed old: " + prev.name() + " new: " + newValue.name(), null);
            StorageMigrationDialogActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUi();
                }
            });
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOGGER.debug("onNewIntent", null);
        // An intent delivered to the running instance rebuilds the dialog for the latest status
        // instead of showing stale content.
        updateUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before the first updateUi means a status change made right after the read
        // still triggers a redraw.
        StorageMigrationJob.addListener(memoryStateListener);
        updateUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with onStart, so repeated start/stop cycles never stack
        // listeners.
        StorageMigrationJob.removeListener(memoryStateListener);
    }

    /**
     * keep track of the current memory state when we showed the dialog last
     */
    private MigrationStatus currentStatus;

    protected void updateUi() {
        // Each render starts from resetLayout so buttons and text from an earlier status are not
        // carried into the new one.
        resetLayout();
        MigrationStatus status = StorageMigrationJob.getMigrationStatus();
        LOGGER.info("updateUI status: " + (status == null ? null : status.name()), null);
        if (status == null) {
            // With no status there is nothing to show, so the dialog closes.
            dismiss();
            return;
        }

        switch (status) {
            case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                setDialogTitle(R.string.checking_memory_success_title);
                setMessage(R.string.checking_memory_success_message);
                setPositiveButton(R.string.got_it, new DismissClickListener());
                // The analytics event fires on every render, so onStart, onNewIntent and each
                // status change report it again.
                StorageMigrationJob.reportGaEvent("dialog_success");
                break;
            case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                setDialogTitle(R.string.sync_required_title);
                setMessage(R.string.sync_required_message);

                setPositiveButton(R.string.sync_now, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // dismiss runs first, so REJECTED_DIRTY_NOTIFY is resolved to
                        // REJECTED_DIRTY before the sync is started.
                        dismiss();
                        StorageMigrationJob.startSyncAndSetReceiverAsync();
                    }
                });

                setNegativeButton(R.string.try_again_later, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });

                StorageMigrationJob.reportGaEvent("dialog_sync_required");
                break;

            case MIGRATION_STATUS_REJECTED_NOTIFY:
                setDialogTitle(R.string.could_not_move_title);
                setMessage(R.string.could_not_move_message);
                setPositiveButton(R.string.learn_more, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The help page opens in a web activity before this dialog closes, and the
                        // close goes through the same status resolution as the other buttons.
                        startActivity(WebActivity.createBasicIntent(
                                StorageMigrationDialogActivity.this,
                                StorageMigrationJob.getAndroidDataGuideUri()));
                        dismiss();
                    }
                });
                setNegativeButton(R.string.dismiss, new DismissClickListener());
                StorageMigrationJob.reportGaEvent("dialog_rejected");
                break;
            case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                setDialogTitle(R.string.could_not_move_title);
                setMessage(R.string.could_not_move_sync_interrupted_message);
                setPositiveButton(R.string.learn_more, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startActivity(WebActivity.createBasicIntent(
                                StorageMigrationDialogActivity.this,
                                StorageMigrationJob.getAndroidDataGuideUri()));
                        dismiss();
                    }
                });
                setNegativeButton(R.string.dismiss, new DismissClickListener());
                StorageMigrationJob.reportGaEvent("dialog_resync_in_progress");
                break;
            default:
                LOGGER.debug("Not in a state where we should show the storage migration dialog, finishing", null);
                // Returning here skips the currentStatus assignment, so a non-notify status is
                // never stored as the expected value.
                dismiss();
                return;
        }

        // Recorded only after a notify state was shown; dismiss uses it as the
        // expected value in its compare-and-set.
        currentStatus = status;
    }
}
