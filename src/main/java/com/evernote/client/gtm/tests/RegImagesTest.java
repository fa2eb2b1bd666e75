package com.evernote.client.gtm.tests;

import com.obnevio.evertask.R;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Illustration on the registration screen. Every device takes part; the control group applies until the test service
 * names another.
 */
public class RegImagesTest extends BaseExperimentTest<RegImagesTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_IMAGES("B_Images");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public RegImagesTest() {
    super(GtmExperiment.REGISTRATION_IMAGES, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_IMAGES);
  }

  public static boolean isControlGroup() {
    return enabledGroup() == Group.A_CONTROL;
  }

  /** The illustration of the variant group; 0 (no image) for the control group. */
  public static int getImageDrawableId() {
    return enabledGroup() == Group.B_IMAGES ? R.drawable.ic_auth_logo : 0;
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
