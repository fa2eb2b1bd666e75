package types;

/** What a message-thread attachment is: a note or a notebook (stored by value). */
public enum ThreadItemType {
  NOTE(1), NOTEBOOK(2);

  private final int value;

  ThreadItemType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The type with this value, or null when unknown. */
  public static ThreadItemType findByValue(int value) {
    for (ThreadItemType t : values()) {
      if (t.value == value) {
        return t;
      }
    }
    return null;
  }
}
