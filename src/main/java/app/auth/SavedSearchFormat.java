package app.auth;

/**
 * Query language of a saved search.
 */
public enum SavedSearchFormat {
  USER(1), SEXP(2);

  private final int value;

  private SavedSearchFormat(int value) {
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
  public static SavedSearchFormat findByValue(int value) {
    switch (value) {
      case 1:
        return USER;
      case 2:
        return SEXP;
      default:
        return null;
    }
  }
}
