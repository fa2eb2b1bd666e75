/*
 * Event consumer that ignores every event it receives.
 */
package com.evernote.client.tracker;

import io.reactivex.functions.Consumer;

class NoOpConsumer implements Consumer<TrackerEvent> {

  @Override
  public void accept(TrackerEvent trackerEvent) throws Exception {
    //Explicitly do nothing
  }
}
