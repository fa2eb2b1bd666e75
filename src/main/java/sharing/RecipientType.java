package sharing;

/**
 * Who a share or membership is for: a user of the service, an email address, or a business.
 */
public enum RecipientType {
  USER(1), EMAIL(2), BUSINESS(3);

  private final int value;

  RecipientType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static RecipientType findByValue(int value) {
    for (RecipientType t : values()) {
      if (t.value == value) {
        return t;
      }
    }
    return null;
  }
}
