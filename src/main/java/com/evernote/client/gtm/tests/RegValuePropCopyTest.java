package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Value-proposition copy on the registration screen. Every device takes part; the control group applies until the test service
 * names another.
 */
public class RegValuePropCopyTest extends BaseExperimentTest<RegValuePropCopyTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_VALUE_PROPS("B_ValueProps");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public RegValuePropCopyTest() {
    super(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY);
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
