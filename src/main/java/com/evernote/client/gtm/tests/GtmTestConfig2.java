package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import javax.inject.Inject;

/**
 * A {@link GtmTestConfig} handed to screens under this name.
 */
public class GtmTestConfig2 extends GtmTestConfig {

  @Inject
  public GtmTestConfig2() {
    super();
  }

  public GtmTestConfig2(@Nullable TestGroup group) {
    super(group);
  }
}
