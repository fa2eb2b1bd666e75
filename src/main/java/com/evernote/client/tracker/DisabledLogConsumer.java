package com.evernote.client.tracker;

import xn.f_2;

/**
 * A DisabledException is logged as info; any other failure is logged as an error.
 */
class DisabledLogConsumer implements f_2<Throwable> {

  @Override
  public void accept(Throwable throwable) throws Exception {
    if (throwable instanceof Tracker.DisabledException) {
      Tracker.logger.info("GA events are disabled by the service", null);
    } else {
      Tracker.logger.error("GA events are disabled for an unknown reason", throwable);
    }
  }
}
