package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Copy variant of the offline notebooks upsell. Every device takes part; the control group applies until the test service
 * names another.
 */
public class OfflineNotebookCopyTest extends BaseExperimentTest<OfflineNotebookCopyTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_NEW_COPY("B_NewCopy");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public OfflineNotebookCopyTest() {
    super(GtmExperiment.OFFLINE_NOTEBOOKS_COPY, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.OFFLINE_NOTEBOOKS_COPY);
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
