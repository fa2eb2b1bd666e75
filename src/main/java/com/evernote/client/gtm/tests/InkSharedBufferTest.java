package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether ink drawing uses a shared buffer. Every device takes part; the control group applies until the test service
 * names another.
 */
public class InkSharedBufferTest extends BaseExperimentTest<InkSharedBufferTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_SHARED_BUFFER("B_SharedBuffer");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public InkSharedBufferTest() {
    super(GtmExperiment.INK_SHARED_BUFFER_ENABLED, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.INK_SHARED_BUFFER_ENABLED);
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
