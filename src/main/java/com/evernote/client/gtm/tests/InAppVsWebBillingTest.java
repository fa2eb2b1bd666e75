package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether purchases go through web billing instead of in-app billing. Every device takes part; the control group applies until the test service
 * names another.
 */
public class InAppVsWebBillingTest extends BaseExperimentTest<InAppVsWebBillingTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_WEB_BILLING("B_WebBilling");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public InAppVsWebBillingTest() {
    super(GtmExperiment.IAP_VS_WEB_BILLING, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.IAP_VS_WEB_BILLING);
  }

  public static boolean isForceWebBillingEnabled() {
    return enabledGroup() == Group.B_WEB_BILLING;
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
