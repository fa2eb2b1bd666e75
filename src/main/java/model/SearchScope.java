package model;

/**
 * Where a search looked: the personal account or the business.
 */
public enum SearchScope {
  PERSONAL(1), BUSINESS(2);

  private final int value;

  private SearchScope(int value) {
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
  public static SearchScope findByValue(int value) {
    switch (value) {
      case 1:
        return PERSONAL;
      case 2:
        return BUSINESS;
      default:
        return null;
    }
  }
}
