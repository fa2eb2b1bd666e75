package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether the Plus tier is left out of the tier screens. Every device takes part; the control group applies until the test service
 * names another.
 */
public class TiersNoPlusTest extends BaseExperimentTest<TiersNoPlusTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_NO_PLUS("B_NoPlus");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public TiersNoPlusTest() {
    super(GtmExperiment.TIERS_NO_PLUS, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_NO_PLUS);
  }

  public static boolean disablePlusTier() {
    return enabledGroup() == Group.B_NO_PLUS;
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
