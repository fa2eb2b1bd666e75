package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Reassuring copy on the registration screen. Every device takes part; the control group applies until the test service
 * names another.
 */
public class RegReassureCopyTest extends BaseExperimentTest<RegReassureCopyTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_REASSURE("B_Reassure");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public RegReassureCopyTest() {
    super(GtmExperiment.REGISTRATION_REASSURE_COPY, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_REASSURE_COPY);
  }

  /** The reassuring copy to show, or null when none applies (no copy is shipped for any group). */
  @Nullable
  public static Integer getStringId() {
    return null;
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
