// Stand-in for the vendor's in-app messaging engine data types: the kind of client.
package commdata;

/**
 * The kind of client that runs the engine.
 */
public enum ClientType2 {
  ANDROID_NEW(1);

  private final int value;

  private ClientType2(int value) {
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
  public static ClientType2 findByValue(int value) {
    switch (value) {
      case 1:
        return ANDROID_NEW;
      default:
        return null;
    }
  }
}
