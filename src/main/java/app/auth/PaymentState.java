package app.auth;

public enum PaymentState {
	/**
	 * NONE is 0, so an explicit zero on the wire still maps to a constant.
	 */
	NONE(0), PAID(1);

  private final int value;

  private PaymentState(int value) {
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
  public static PaymentState findByValue(int value) {
    switch (value) {
      case 0:
        return NONE;
      case 1:
        return PAID;
      default:
        // Unknown values give null, not an exception.
        return null;
    }
  }
}
