package utility;

/**
 * Kind of marketing e-mail the service sends on request (sendMarketingEmail).
 */
public enum MarketingEmailType {
  DESKTOP_UPSELL(1);

  private final int value;

  private MarketingEmailType(int value) {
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
  public static MarketingEmailType findByValue(int value) {
    switch (value) {
      case 1:
        return DESKTOP_UPSELL;
      default:
        return null;
    }
  }
}
