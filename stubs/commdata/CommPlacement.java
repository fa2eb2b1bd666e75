// Stand-in for the vendor's in-app messaging engine data types: where a message is shown.
package commdata;

/**
 * Where an in-app message is shown.
 */
public enum CommPlacement {
  FULLSCREEN(1), BANNER(2), CARD(3);

  private final int value;

  private CommPlacement(int value) {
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
  public static CommPlacement findByValue(int value) {
    switch (value) {
      case 1:
        return FULLSCREEN;
      case 2:
        return BANNER;
      case 3:
        return CARD;
      default:
        return null;
    }
  }
}
