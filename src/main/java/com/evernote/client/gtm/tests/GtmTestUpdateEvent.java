package com.evernote.client.gtm.tests;

/**
 * Posted when new split-test values arrived; listeners re-read the groups they use.
 */
public final class GtmTestUpdateEvent {

  public GtmTestUpdateEvent() {
  }
}
