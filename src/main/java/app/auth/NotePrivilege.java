package app.auth;

/**
 * Access level granted on a single shared note.
 */
public enum NotePrivilege {
  READ_NOTE(0), MODIFY_NOTE(1), FULL_ACCESS(2);

  private final int value;

  private NotePrivilege(int value) {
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
  public static NotePrivilege findByValue(int value) {
    switch (value) {
      case 0:
        return READ_NOTE;
      case 1:
        return MODIFY_NOTE;
      case 2:
        return FULL_ACCESS;
      default:
        return null;
    }
  }
}
