package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import javax.inject.Inject;

/**
 * A {@link GtmTestConfig} handed to screens under this name.
 */
public class FeatureFlags extends GtmTestConfig {

  @Inject
  public FeatureFlags() {
    super();
  }

  public FeatureFlags(@Nullable TestGroup group) {
    super(group);
  }
}
