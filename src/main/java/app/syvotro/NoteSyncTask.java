/*
 * Captures the arguments of an invokeLock request at construction, so the call to the service can
 * run later on whichever thread executes this Runnable; the task adds no checks or error handling
 * of its own.
 */
package app.syvotro;

class NoteSyncTask implements Runnable {
    final boolean business;
    final SyvoTroManager.LockCallback callback;
    final String guid;
    final boolean linked;
    final SyvoTroManager.SyncSyvoTroManager service;
    final int type;

    NoteSyncTask(SyvoTroManager.SyncSyvoTroManager service, int type, String guid, boolean linked, boolean business, SyvoTroManager.LockCallback callback) {
        this.service = service;
        this.type = type;
        this.guid = guid;
        this.linked = linked;
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.service.invokeLock(this.type, this.guid, this.linked, this.business, this.callback);
    }
}
