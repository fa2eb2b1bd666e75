package app.auth;

public enum AccountStatus {
  /**
   * Numbering starts at 1; a value of 0 maps to no constant.
   */
  ACTIVE(1), DEACTIVATED(2);

  private final int value;

  /**
   * Get the integer value of this enum value.
   */
  public int getValue() {
    return value;
  }

  private AccountStatus(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static AccountStatus findByValue(int value) {
    switch (value) {
      case 1:
        return ACTIVE;
      case 2:
        return DEACTIVATED;
      default:
        // Unknown values give null, not an exception.
        return null;
    }
  }
}
