package app.auth;

/**
 * Kind of address a contact or identity is reached through.
 */
public enum ContactType {
  EVERNOTE(1), SMS(2), FACEBOOK(3), EMAIL(4), TWITTER(5), LINKEDIN(6);

  private final int value;

  private ContactType(int value) {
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
  public static ContactType findByValue(int value) {
    switch (value) {
      case 1:
        return EVERNOTE;
      case 2:
        return SMS;
      case 3:
        return FACEBOOK;
      case 4:
        return EMAIL;
      case 5:
        return TWITTER;
      case 6:
        return LINKEDIN;
      default:
        return null;
    }
  }
}
