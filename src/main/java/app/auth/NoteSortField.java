package app.auth;

/**
 * Field a note list is sorted by.
 */
public enum NoteSortField {
  CREATED(1), UPDATED(2), RELEVANCE(3), UPDATE_SEQUENCE_NUMBER(4), TITLE(5);

  private final int value;

  private NoteSortField(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static NoteSortField findByValue(int value) {
    switch (value) {
      case 1:
        return CREATED;
      case 2:
        return UPDATED;
      case 3:
        return RELEVANCE;
      case 4:
        return UPDATE_SEQUENCE_NUMBER;
      case 5:
        return TITLE;
      default:
        return null;
    }
  }
}
