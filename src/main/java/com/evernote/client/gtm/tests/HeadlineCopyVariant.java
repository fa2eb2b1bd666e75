package com.evernote.client.gtm.tests;

/**
 * Groups of a split test: Headline copy of the offline-notebook upsell.
 */
public enum HeadlineCopyVariant implements TestGroup {
  A_CONTROL("A_Control"),
  B_HEADLINE_COPY("B_HeadlineCopy");

  private final String groupName;

  HeadlineCopyVariant(String groupName) {
    this.groupName = groupName;
  }

  @Override
  public String getGroupName() {
    return groupName;
  }
}
