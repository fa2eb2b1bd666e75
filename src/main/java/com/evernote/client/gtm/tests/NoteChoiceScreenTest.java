package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether a choice screen is shown when the note limit is reached. Every device takes part; the control group applies until the test service
 * names another.
 */
public class NoteChoiceScreenTest extends BaseExperimentTest<NoteChoiceScreenTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_CHOICE_SCREEN("B_ChoiceScreen");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public NoteChoiceScreenTest() {
    super(GtmExperiment.NOTE_CHOICE_SCREEN, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.NOTE_CHOICE_SCREEN);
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
