package app.auth;

public enum UserRole {
	/**
	 * These integers are the wire values; changing one breaks data already written.
	 */
	ADMIN(1), NORMAL(2);

  private final int value;

  private UserRole(int value) {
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
  public static UserRole findByValue(int value) {
    switch (value) {
      case 1:
        return ADMIN;
      case 2:
        return NORMAL;
      default:
        // Unknown values give null, not an exception.
        return null;
    }
  }
}
