package com.evernote.client.gtm.tests;

/**
 * Groups of a split test: Whether the business-card camera offers LinkedIn lookups.
 */
public enum LinkedInTestGroup implements TestGroup {
  A_CONTROL("A_Control"),
  B_NO_LINKED_IN("B_NoLinkedIn");

  private final String groupName;

  LinkedInTestGroup(String groupName) {
    this.groupName = groupName;
  }

  @Override
  public String getGroupName() {
    return groupName;
  }
}
