package app.auth;

/**
 * How an identity names its owner: user id, e-mail, identity id, phone number or user name.
 */
public enum IdentityType {
  EVERNOTE_USERID(1), EMAIL(2), IDENTITYID(3), PHONE_NUMBER(4), USERNAME(5);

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
      case 4:
        return PHONE_NUMBER;
      case 5:
        return USERNAME;
      default:
        return null;
    }
  }
}
