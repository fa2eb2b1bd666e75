/*
 * Ties the Skittle experiment key to a two-group enum and fixes the base-class answers. Nothing in
 * this class turns the group into a feature flag; callers read the group through the base class or
 * through TestGroups.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Skittle (quick create) button variants. Every device takes part; the control group applies until the test service
 * names another.
 */
public class SkittleExperimentGroups extends BaseExperimentTest<SkittleExperimentGroups.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    /**
     * getGroupName reports this string, so it must match the group name the service sends.
     */
    B_SKITTLE("B_Skittle");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public SkittleExperimentGroups() {
    // The key passed here and the one in enabledGroup must stay the same.
    super(GtmExperiment.SKITTLE_EXPERIMENT_GROUPS, Group.class);
  }

  private static Group enabledGroup() {
    // The result is cast to Group by the generic call, so the key must belong to this enum's
    // experiment.
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.SKITTLE_EXPERIMENT_GROUPS);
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
