package com.evernote.client.gtm;

import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;
import com.evernote.util.AppComponents;

import logging.Logger2;

import java.util.HashSet;

/**
 * This class holds the GTM configuration values used for
 * A/B testing.
 */
public class GtmConfig {

  public static final int DEFAULT_VALUE = 0;

  // Initialization calls whose results are not kept
  static {
    // These run once, when the class is first loaded, and their results are thrown away.
    RegAllocationTimeoutExperiment.isControlGroup();
    Logger2.forClass(GtmConfig.class);
    new HashSet<>();
    AppComponents.features().isBetaBuild();
    String.valueOf(2253);
  }

}
