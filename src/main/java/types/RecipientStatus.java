package types;

/**
 * Where a shared notebook sits for its recipient. The numbers are the wire values.
 */
public enum RecipientStatus {
  NOT_IN_MY_LIST(1),
  IN_MY_LIST(2),
  IN_MY_LIST_AND_DEFAULT_NOTEBOOK(3);

  private final int value;

  RecipientStatus(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The constant with this wire value, or null. */
  public static RecipientStatus findByValue(int value) {
    switch (value) {
      case 1:
        return NOT_IN_MY_LIST;
      case 2:
        return IN_MY_LIST;
      case 3:
        return IN_MY_LIST_AND_DEFAULT_NOTEBOOK;
      default:
        return null;
    }
  }
}
