package identity;

/**
 * How the service says a sign-in name can log in: not a valid name, unknown, invited but not yet
 * joined, must reset the password first, with a password, or through single sign-on.
 * (Values are the best-known service numbering, not checked against a server.)
 */
public enum LoginStatus {
  INVALID_FORMAT(1), NOT_FOUND(2), INVITE_PENDING(3), PASSWORD_RESET(4), PASSWORD(5), SSO(6);

  private final int value;

  private LoginStatus(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The status with this value, or null if there is none. */
  public static LoginStatus findByValue(int value) {
    for (LoginStatus status : values()) {
      if (status.value == value) {
        return status;
      }
    }
    return null;
  }
}
