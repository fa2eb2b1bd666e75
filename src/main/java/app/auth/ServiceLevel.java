package app.auth;

/**
 * Account service levels. The numbers are the wire values; callers index arrays and pager pages by
 * them (BASIC 1, PLUS 2, PREMIUM 3, BUSINESS 4, PRO 5).
 */
public enum ServiceLevel {
  BASIC(1), PLUS(2), PREMIUM(3), BUSINESS(4), PRO(5), PLUS_MINUS(6);

  private final int value;

  private ServiceLevel(int value) {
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
  public static ServiceLevel findByValue(int value) {
    switch (value) {
      case 1:
        return BASIC;
      case 2:
        return PLUS;
      case 3:
        return PREMIUM;
      case 4:
        return BUSINESS;
      case 5:
        return PRO;
      case 6:
        return PLUS_MINUS;
      default:
        return null;
    }
  }
}
