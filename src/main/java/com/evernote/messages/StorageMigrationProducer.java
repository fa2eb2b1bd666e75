/*
 * Top-level card producer that wants to show whenever the migration status is MANUAL_READY,
 * REJECTED_DIRTY_NOTIFY, REJECTED_NOTIFY or MANUAL_SUCCESS, for any trigger. Its showDialog
 * launches nothing and returns false, and updateStatus changes no card state.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.BaseAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.StorageMigrationJob.MigrationStatus;

public class StorageMigrationProducer implements CardProducer {
    @Override
    public void updateStatus(MessageManager mgr, BaseAccount account,
                             MessageTypes.CardIdentifier id, Context context) {
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount account, CardTrigger trigger) {
        boolean result = false;

        // No trigger filter is applied here, unlike the nested producer in the dialog activity; a
        // null status simply yields false.
        MigrationStatus status = StorageMigrationJob.getMigrationStatus();
        if (status != null) {
            if (status == MigrationStatus.MIGRATION_STATUS_MANUAL_READY
                    || status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY
                    || status == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY
                    || status == MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean showDialog(Context context, BaseAccount account, MessageTypes.CardCategory options) {
        return false;
    }
}
