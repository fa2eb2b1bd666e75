/*
 * Filter that records every event in a shared buffer, caps the buffer at 64 entries by recycling
 * the oldest, and lets an event pass only while Tracker.isBufferEnabled() is true.
 */
package com.evernote.client.tracker;

import io.reactivex.functions.Predicate;

import java.util.LinkedList;


class RecycleBufferFilter implements Predicate<TrackerEvent> {

  final LinkedList buffer;

  RecycleBufferFilter(LinkedList buffer) {
    this.buffer = buffer;
  }

  @Override
  public boolean test(TrackerEvent event) throws Exception {
    buffer.add(event);
    // For example, the 65th add removes the first event and recycles it, which for pooled types
    // returns it to its pool.
    while (buffer.size() > 64) {
      TrackerEvent removed = (TrackerEvent) buffer.removeFirst();
      removed.recycle();
    }

    return Tracker.isBufferEnabled();
  }
}
