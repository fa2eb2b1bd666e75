/*
 * Error consumer that logs a Tracker.DisabledException at info level and any other throwable as an
 * error, including its stack.
 */
package com.evernote.client.tracker;

import io.reactivex.functions.Consumer;

class DisabledLogConsumer implements Consumer<Throwable> {

  @Override
  public void accept(Throwable throwable) throws Exception {
    if (throwable instanceof Tracker.DisabledException) {
      Tracker.logger.info("GA events are disabled by the service", null);
    } else {
      Tracker.logger.error("GA events are disabled for an unknown reason", throwable);
    }
  }
}
