package com.evernote;

/**
 * The app's sync switch as flows outside the sync service read it (e.g. the invite claim in
 * FetchInviteInfoThread). Sync counts as on unless it was stopped: AppPreferences.disableSync
 * holds the time it was stopped (StorageMigrationJob resets it to 0 when sync may run again).
 */
public enum SyncPreferences {
    ENABLED;

    public boolean isEnabled() {
        long stoppedAt = AppPreferences.disableSync.get();
        return stoppedAt == 0L;
    }
}
