package com.evernote.client.tracker;

import xn.f_2;

/**
 * A subscriber that exists only to keep the stream running.
 */
class NoOpConsumer implements f_2<TrackerEvent> {

  @Override
  public void accept(TrackerEvent trackerEvent) throws Exception {
    //Explicitly do nothing
  }
}
