// Stand-in for the vendor's in-app messaging engine data types: how urgently a message is shown.
package commdata;

/**
 * How urgently a message is shown.
 */
public enum MessageDisplayOptions {
  IMMEDIATE(1);

  private final int value;

  private MessageDisplayOptions(int value) {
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
  public static MessageDisplayOptions findByValue(int value) {
    switch (value) {
      case 1:
        return IMMEDIATE;
      default:
        return null;
    }
  }
}
