package identity;

/**
 * What the service found for the name or number a user signs in with.
 */
public enum IdentityStatus {
  PHONE_NUMBER(1), VIRTUAL_PHONE(2), NOT_FOUND_PHONE(3), NOT_FOUND_PHONE_TWO_FACTOR_IN_USE(4), NOT_FOUND_USERNAME(5);

  private final int value;

  private IdentityStatus(int value) {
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
  public static IdentityStatus findByValue(int value) {
    switch (value) {
      case 1:
        return PHONE_NUMBER;
      case 2:
        return VIRTUAL_PHONE;
      case 3:
        return NOT_FOUND_PHONE;
      case 4:
        return NOT_FOUND_PHONE_TWO_FACTOR_IN_USE;
      case 5:
        return NOT_FOUND_USERNAME;
      default:
        return null;
    }
  }
}
