/*
 * Ties the registration allocation-timeout experiment key to a two-group enum. One static check,
 * isControlGroup, looks up the group TestGroups reports for that key and compares it with
 * A_CONTROL. The three overrides at the end return constants that the base class reads.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Allocation timeout before registration. Every device takes part; the control group applies until the test service
 * names another.
 */
public class RegAllocationTimeoutExperiment extends BaseExperimentTest<RegAllocationTimeoutExperiment.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    /**
     * getGroupName reports this string, not the constant name, so it must stay equal to the name
     * the test service hands out for the variant.
     */
    B_TIMEOUT("B_Timeout");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public RegAllocationTimeoutExperiment() {
    // enabledGroup looks up the same GtmExperiment key, so the two must be changed together.
    super(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT);
  }

  public static boolean isControlGroup() {
    // This compares enum constants by identity, so it is true only for A_CONTROL and false for
    // B_TIMEOUT.
    return enabledGroup() == Group.A_CONTROL;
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
