/*
 * Timer task that ends an idle session. Holding the Tracker class lock, it resets lastActivityTime
 * and runs the inactive tasks only if no activity is counted, then cancels itself and clears
 * Tracker.sessionTimeoutTask.
 */
package com.evernote.client.tracker;

import com.evernote.Evernote;

import java.util.TimerTask;

class SessionTimeoutTask extends TimerTask {

  @Override
  public void run() {
    try {
      // Any code that changes activityCount or sessionTimeoutTask must hold the same Tracker.class
      // monitor for this check to stay consistent.
      synchronized (Tracker.class) {
        if (Tracker.activityCount == 0) {
          Tracker.lastActivityTime = 0;
          try {
            Evernote.runInactiveTasks();
          } catch (Throwable e) {
            Tracker.logger.error("runInactiveTasks-ignore", e);
          }
        } else {
          Tracker.logger.debug("not ending session:", null);
        }
        // The task is cancelled on both branches, so it does not run again on its schedule.
        cancel();
        Tracker.sessionTimeoutTask = null;
      }
    } catch (Throwable e) {
      Tracker.logger.error("trackActivityStop:timer", e);
    }
  }
}
