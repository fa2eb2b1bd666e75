package com.evernote.client.tracker;

import xn.f_2;

/**
 * Logs events only while console logging is turned on.
 */
class LogDispatchConsumer implements f_2<TrackerEvent> {

  @Override
  public void accept(TrackerEvent event) throws Exception {
    if (Tracker.consoleLogging) {
      event.logToConsole(Tracker.logger);
    }
  }
}
