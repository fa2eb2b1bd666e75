package com.evernote.client.gtm.tests;

/**
 * Groups of a split test: What the offline-notebook upsell offers: a purchase or a free trial.
 */
public enum PurchaseVariant implements TestGroup {
  A_CONTROL("A_Control"),
  B_FREE_TRIAL("B_FreeTrial");

  private final String groupName;

  PurchaseVariant(String groupName) {
    this.groupName = groupName;
  }

  @Override
  public String getGroupName() {
    return groupName;
  }
}
