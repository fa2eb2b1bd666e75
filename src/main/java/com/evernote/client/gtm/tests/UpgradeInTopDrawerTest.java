package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether upgrade is shown at the top of the drawer. Every device takes part; the control group applies until the test service
 * names another.
 */
public class UpgradeInTopDrawerTest extends BaseExperimentTest<UpgradeInTopDrawerTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_TOP_DRAWER("B_TopDrawer");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public UpgradeInTopDrawerTest() {
    super(GtmExperiment.UPGRADE_IN_TOP_DRAWER, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.UPGRADE_IN_TOP_DRAWER);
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
