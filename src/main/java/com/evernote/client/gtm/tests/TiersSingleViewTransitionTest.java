package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether the tier screen animates into the single-tier view. Every device takes part; the control group applies until the test service
 * names another.
 */
public class TiersSingleViewTransitionTest extends BaseExperimentTest<TiersSingleViewTransitionTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_TRANSITION("B_Transition");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public TiersSingleViewTransitionTest() {
    super(GtmExperiment.TIERS_SINGLE_VIEW_TRANSITION, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_SINGLE_VIEW_TRANSITION);
  }

  public static boolean doTransitionAnimation() {
    return enabledGroup() == Group.B_TRANSITION;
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
