package com.evernote.client.gtm.tests;

/**
 * One group (variant) of a split test; the name is the value the test service hands out.
 */
public interface TestGroup {

  String getGroupName();
}
