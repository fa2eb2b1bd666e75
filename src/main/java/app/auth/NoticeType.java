package app.auth;

/**
 * Kind of subscription notice the service asks the client to show.
 */
public enum NoticeType {
  NONE(0), RENEWAL(1), EXPIRATION(2), PAYMENT_FAILED(3);

  private final int value;

  private NoticeType(int value) {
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
  public static NoticeType findByValue(int value) {
    switch (value) {
      case 0:
        return NONE;
      case 1:
        return RENEWAL;
      case 2:
        return EXPIRATION;
      case 3:
        return PAYMENT_FAILED;
      default:
        return null;
    }
  }
}
