package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether the offline-notebook dialog is shown when a notebook is created. Every device takes part; the control group applies until the test service
 * names another.
 */
public class OfflineNotebooksTest extends BaseExperimentTest<OfflineNotebooksTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_SHOW_ON_CREATE("B_ShowOnCreate");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public OfflineNotebooksTest() {
    super(GtmExperiment.OFFLINE_NOTEBOOKS, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.OFFLINE_NOTEBOOKS);
  }

  public static boolean isShowOnCreateDialog() {
    return enabledGroup() == Group.B_SHOW_ON_CREATE;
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
