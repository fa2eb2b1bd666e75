package app.auth;

/**
 * Access level granted on a shared notebook.
 */
public enum SharePrivilege {
  READ_NOTEBOOK(0), MODIFY_NOTEBOOK_PLUS_ACTIVITY(1), READ_NOTEBOOK_PLUS_ACTIVITY(2), GROUP(3), FULL_ACCESS(4), BUSINESS_FULL_ACCESS(5);

  private final int value;

  private SharePrivilege(int value) {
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
  public static SharePrivilege findByValue(int value) {
    switch (value) {
      case 0:
        return READ_NOTEBOOK;
      case 1:
        return MODIFY_NOTEBOOK_PLUS_ACTIVITY;
      case 2:
        return READ_NOTEBOOK_PLUS_ACTIVITY;
      case 3:
        return GROUP;
      case 4:
        return FULL_ACCESS;
      case 5:
        return BUSINESS_FULL_ACCESS;
      default:
        return null;
    }
  }
}
