/*
 * Ties the tier price-CTA experiment key to a three-group enum. Two static checks map the
 * non-control groups to CTA wordings. Each check asks TestGroups for the group again and tests for
 * one constant, so at most one of them is true at a time and both are false for A_CONTROL.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Price wording on the tier buttons. Every device takes part; the control group applies until the test service
 * names another.
 */
public class TiersPriceCtaTest extends BaseExperimentTest<TiersPriceCtaTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_PER_MONTH("B_PerMonth"),
    /**
     * C_VARIANT is the group that showMonthlyBilledAnnuallyCta tests for; its service name is
     * "C_Variant".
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

  public TiersPriceCtaTest() {
    super(GtmExperiment.TIERS_PRICE_CTA, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_PRICE_CTA);
  }

  public static boolean showPerMonthCta() {
    // This is true only for B_PER_MONTH; for example, C_VARIANT gives false here and true in
    // showMonthlyBilledAnnuallyCta.
    return enabledGroup() == Group.B_PER_MONTH;
  }

  public static boolean showMonthlyBilledAnnuallyCta() {
    // This is true only for C_VARIANT; A_CONTROL and B_PER_MONTH give false.
    return enabledGroup() == Group.C_VARIANT;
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
