package com.evernote.client.tracker;

import result.EmptyResult;

import xn.c_2;

/**
 * Keeps the event and drops the EmptyResult, which only signals completion.
 */
class FirstResultCombiner implements c_2<TrackerEvent, EmptyResult, TrackerEvent> {

  @Override
  public TrackerEvent apply(TrackerEvent event, EmptyResult emptyResult) throws Exception {
    return event;
  }
}
