/*
 * Maps each setting to a fixed wire number and back; findByValue scans values() in declaration
 * order and returns null for any number other than 1 or 2.
 */
package app.thrift.messages;

/** User settings that updateUserSetting can change, with their wire values. */
public enum UserSetting {
    RECEIVE_REMINDER_EMAIL(1),
    TIMEZONE(2);

    private final int value;

    UserSetting(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static UserSetting findByValue(int value) {
        for (UserSetting setting : values()) {
            if (setting.value == value) {
                return setting;
            }
        }
        return null;
    }
}
