/*
 * Logs each event to the console through Tracker.logger, but only while Tracker.consoleLogging is
 * set.
 */
package com.evernote.client.tracker;

import io.reactivex.functions.Consumer;

class LogDispatchConsumer implements Consumer<TrackerEvent> {

  @Override
  public void accept(TrackerEvent event) throws Exception {
    if (Tracker.consoleLogging) {
      event.logToConsole(Tracker.logger);
    }
  }
}
