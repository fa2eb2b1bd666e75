package types;

/**
 * The service's reminder e-mail setting (user setting RECEIVE_REMINDER_EMAIL): no e-mail, or a
 * daily digest of due reminders. The setting is sent as the value's text, so {@link #toString()}
 * gives the value ("1", "2").
 */
public enum EmailDigestFrequency {
    DO_NOT_SEND(1),
    SEND_DAILY_EMAIL(2);

    private final int value;

    EmailDigestFrequency(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static EmailDigestFrequency findByValue(int value) {
        for (EmailDigestFrequency f : values()) {
            if (f.value == value) {
                return f;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
