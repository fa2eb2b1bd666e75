package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether rich-text notes use the second sync protocol. Every device takes part; the control group applies until the test service
 * names another.
 */
public class RteSyncTest extends BaseExperimentTest<RteSyncTest.TestGroup> {

  public enum TestGroup implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_RTESYNC_2("B_RteSync2");

    private final String groupName;

    TestGroup(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public RteSyncTest() {
    super(GtmExperiment.RTE_SYNC_V2, TestGroup.class);
  }

  private static TestGroup enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.RTE_SYNC_V2);
  }

  @Override
  public TestGroup getDefaultGroup() {
    return TestGroup.A_CONTROL;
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
