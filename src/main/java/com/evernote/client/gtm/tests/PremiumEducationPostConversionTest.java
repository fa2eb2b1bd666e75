/*
 * Two groups for the post-conversion premium education experiment: the base class picks the
 * enabled one by comparing the split-test value, or a hand-set override, against each group name
 * with exact, case-sensitive equals, and a value matching neither group yields null rather than a
 * group.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Premium education after conversion. Every device takes part; the control group applies until the test service
 * names another.
 */
public class PremiumEducationPostConversionTest extends BaseExperimentTest<PremiumEducationPostConversionTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    /**
     * These strings are the names the values are matched against; "B_Education" selects
     * B_EDUCATION, while "b_education" selects nothing.
     */
    A_CONTROL("A_Control"),
    B_EDUCATION("B_Education");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public PremiumEducationPostConversionTest() {
    super(GtmExperiment.PREMIUM_EDUCATION_POST_CONVERSION, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.PREMIUM_EDUCATION_POST_CONVERSION);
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
