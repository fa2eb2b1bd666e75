package app.syvotro;

/**
 * Defers one invokeLock call so it can run on another thread with arguments captured at creation.
 */
class NoteSyncTask implements Runnable {
    final boolean business;
    final SyvoTroManager.LockCallback callback;
    final String guid;
    final boolean linked;
    final SyvoTroManager.SyncSyvoTroManager service;
    final int type;

    NoteSyncTask(SyvoTroManager.SyncSyvoTroManager syncSyvoTroManager, int i, String str, boolean z, boolean z2, SyvoTroManager.LockCallback lockCallback) {
        this.service = syncSyvoTroManager;
        this.type = i;
        this.guid = str;
        this.linked = z;
        this.business = z2;
        this.callback = lockCallback;
    }

    @Override
    public void run() {
        // The callback is handed through unchanged; this task does not invoke it itself.
        this.service.invokeLock(this.type, this.guid, this.linked, this.business, this.callback);
    }
}
