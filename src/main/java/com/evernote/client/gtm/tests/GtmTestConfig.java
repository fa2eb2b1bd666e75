package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import javax.inject.Inject;

/**
 * The group of a split test that a screen was set up with; null means the control behaviour (no
 * test group applies).
 */
public class GtmTestConfig {

  @Nullable
  private final TestGroup group;

  @Inject
  public GtmTestConfig() {
    this(null);
  }

  public GtmTestConfig(@Nullable TestGroup group) {
    this.group = group;
  }

  @Nullable
  public TestGroup getGroup() {
    return group;
  }
}
