/*
 * Runs a single-note sync for the service's account and logs any Throwable, Errors included, to
 * SyvoTroManager's log instead of letting it reach the executing thread.
 */
package app.syvotro;

class SafeCallTask implements Runnable {
    final boolean business;
    final String guid;
    final boolean linked;
    final SyvoTroManager.SyncSyvoTroManager service;

    SafeCallTask(SyvoTroManager.SyncSyvoTroManager service, String guid, boolean linked, boolean business) {
        this.service = service;
        this.guid = guid;
        this.linked = linked;
        this.business = business;
    }

    @Override
    public void run() {
        try {
            this.service.account.noteSync().syncNote(this.guid, this.linked, this.business);
        } catch (Throwable th) {
            SyvoTroManager.log.error(th, null);
        }
    }
}
