package app.auth;

/**
 * How a UserIdentity names its recipient.
 */
public enum IdentityType {
  EVERNOTE_USERID(1), EMAIL(2), IDENTITYID(3);

  private final int value;

  private IdentityType(int value) {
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
  public static IdentityType findByValue(int value) {
    switch (value) {
      case 1:
        return EVERNOTE_USERID;
      case 2:
        return EMAIL;
      case 3:
        return IDENTITYID;
      default:
        return null;
    }
  }
}
