package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Split test: Whether a reminder message is shown after the first note. Every device takes part; the control group applies until the test service
 * names another.
 */
public class FirstNoteReminderTest extends BaseExperimentTest<FirstNoteReminderTest.Group> {

  public enum Group implements com.evernote.client.gtm.tests.TestGroup {
    A_CONTROL("A_Control"),
    B_REMINDER("B_Reminder");

    private final String groupName;

    Group(String groupName) {
      this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
      return groupName;
    }
  }

  public FirstNoteReminderTest() {
    super(GtmExperiment.FIRST_NOTE_REMINDER_EXPERIMENT, Group.class);
  }

  private static Group enabledGroup() {
    return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.FIRST_NOTE_REMINDER_EXPERIMENT);
  }

  public static boolean showMessage() {
    return enabledGroup() == Group.B_REMINDER;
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
