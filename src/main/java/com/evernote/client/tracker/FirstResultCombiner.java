/*
 * Combiner that passes the event through unchanged and discards the EmptyResult paired with it.
 */
package com.evernote.client.tracker;

import io.reactivex.functions.BiFunction;

import result.EmptyResult;


class FirstResultCombiner implements BiFunction<TrackerEvent, EmptyResult, TrackerEvent> {

  @Override
  public TrackerEvent apply(TrackerEvent event, EmptyResult emptyResult) throws Exception {
    return event;
  }
}
