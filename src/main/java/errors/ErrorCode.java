package errors;

/**
 * Why the note service refused a request. The numbers are this app's own wire values; stored
 * reports keep the constant's name.
 */
public enum ErrorCode {
  UNKNOWN(1),
  BAD_DATA_FORMAT(2),
  PERMISSION_DENIED(3),
  INTERNAL_ERROR(4),
  DATA_REQUIRED(5),
  LIMIT_REACHED(6),
  QUOTA_REACHED(7),
  INVALID_AUTH(8),
  AUTH_EXPIRED(9),
  DATA_CONFLICT(10),
  ENML_VALIDATION(11),
  SHARD_UNAVAILABLE(12),
  TOO_MANY(13),
  UNSUPPORTED_OPERATION(14),
  BUSINESS_SECURITY_LOGIN_REQUIRED(15),
  OPENID_ALREADY_TAKEN(16);

  private final int value;

  ErrorCode(int value) {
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
  public static ErrorCode findByValue(int value) {
    for (ErrorCode code : values()) {
      if (code.value == value) {
        return code;
      }
    }
    return null;
  }
}
