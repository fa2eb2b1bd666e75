/*
 * Queued task that starts a foreground sync through SyncScheduler when it runs. It uses the
 * account it carries or, if it carries none, the account active at run time. It does nothing while
 * the app is not visible.
 */
package com.evernote.client;

import com.evernote.util.AppComponents;
import com.evernote.util.Tasks;

class SyncRunnable extends Tasks.PrioritizedValue<BaseAccount> {

  final SyncScheduler syncManager;

  SyncRunnable(SyncScheduler syncManager, int priority, BaseAccount attempt) {
    super(priority, attempt);
    this.syncManager = syncManager;
  }

  @Override
  public void run() {
    // Do not schedule or sync when app is not in foreground.
    if (!AppComponents.visibility().isVisible()) {
      return;
    }
    syncManager.startForegroundSync(hasValue() ? getValue() : AppComponents.accountManager().getActiveAccount());
  }
}
