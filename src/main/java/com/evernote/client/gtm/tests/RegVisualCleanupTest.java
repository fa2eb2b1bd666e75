/*
 * Ties the registration visual-cleanup experiment key to a two-group enum. showVisualChange looks
 * up the group TestGroups reports for that key and answers true only for the variant. The
 * overrides at the end give the base class its fixed answers.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Cleaned-up visuals of the registration screen. Every device takes part; the control group applies until the test service
 * names another.
 */
public class RegVisualCleanupTest extends BaseExperimentTest<RegVisualCleanupTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    /**
     * This string, not the constant name, is what getGroupName reports and what must match the
     * service's group name.
     */
    B_CLEANUP("B_Cleanup");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public RegVisualCleanupTest() {
    // enabledGroup reads this same key, so both places must name the same experiment.
    super(GtmExperiment.REGISTRATION_VISUAL_CLEANUP, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_VISUAL_CLEANUP);
  }

  public static boolean showVisualChange() {
    // A_CONTROL and any other group give false, so the old visuals are the fallback.
    return enabledGroup() == Group.B_CLEANUP;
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
