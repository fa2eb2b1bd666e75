/*
 * Ties the tier device-feature-highlight experiment key to a two-group enum.
 * showDeviceFeatureHighlight looks up the group TestGroups reports for that key and is true only
 * for B_HIGHLIGHT. The overrides fix the default group, the clear-state answer and device
 * inclusion for the base class.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether the tier screen highlights the device-count feature. Every device takes part; the control group applies until the test service
 * names another.
 */
public class TiersDeviceFeatureHighlightTest extends BaseExperimentTest<TiersDeviceFeatureHighlightTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    /**
     * This string is what getGroupName returns, so it must equal the service's name for the
     * variant.
     */
    B_HIGHLIGHT("B_Highlight");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public TiersDeviceFeatureHighlightTest() {
    // enabledGroup queries this same key; change both together.
    super(GtmExperiment.TIERS_DEVICE_FEATURE_HIGHLIGHT, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_DEVICE_FEATURE_HIGHLIGHT);
  }

  public static boolean showDeviceFeatureHighlight() {
    // This is an identity test on the enum, so the control group yields false and the feature is
    // not highlighted.
    return enabledGroup() == Group.B_HIGHLIGHT;
  }

  @Override
  public Group getDefaultGroup() {
    return Group.A_CONTROL;
  }

  @Override
  public boolean clearTestState() {
    return false;
  }

  @Override
  public boolean shouldIncludeDeviceInTest() {
    return true;
  }
}
