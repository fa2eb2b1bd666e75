/*
 * Ties the tier visual-changes experiment key to a three-group enum. Two static checks map the
 * variants to upsell styles. Each check looks the group up again and tests for one constant, so
 * the control group gets neither style and no group gets both.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Visual variants of the tier upsells. Every device takes part; the control group applies until the test service
 * names another.
 */
public class TiersVisualChangesTest extends BaseExperimentTest<TiersVisualChangesTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_CLEAN("B_Clean"),
    /**
     * showUpsellsNoTracks tests for this group, while B_CLEAN drives showUpsellsClean.
     */
    C_VARIANT("C_Variant");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public TiersVisualChangesTest() {
    super(GtmExperiment.TIERS_VISUAL_CHANGES, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_VISUAL_CHANGES);
  }

  public static boolean showUpsellsNoTracks() {
    // This is true only for C_VARIANT; B_CLEAN and A_CONTROL give false.
    return enabledGroup() == Group.C_VARIANT;
  }

  public static boolean showUpsellsClean() {
    // This is true only for B_CLEAN, so C_VARIANT users see the no-tracks style instead.
    return enabledGroup() == Group.B_CLEAN;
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
