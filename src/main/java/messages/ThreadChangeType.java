package messages;

/**
 * Kinds of thread change. The numbers are the wire values.
 */
public enum ThreadChangeType {
  MESSAGE_THREAD_RENAMED(1),
  PARTICIPANT_ADDED(2);

  private final int value;

  ThreadChangeType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The constant with this wire value, or null. */
  public static ThreadChangeType findByValue(int value) {
    switch (value) {
      case 1:
        return MESSAGE_THREAD_RENAMED;
      case 2:
        return PARTICIPANT_ADDED;
      default:
        return null;
    }
  }
}
