package app.auth;

/**
 * Whether an entity can be moved into another container, and if not, which privilege is missing.
 */
public enum CanMoveStatus {
  CAN_BE_MOVED(1), INSUFFICIENT_ENTITY_PRIVILEGE(2), INSUFFICIENT_CONTAINER_PRIVILEGE(3);

  private final int value;

  private CanMoveStatus(int value) {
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
  public static CanMoveStatus findByValue(int value) {
    switch (value) {
      case 1:
        return CAN_BE_MOVED;
      case 2:
        return INSUFFICIENT_ENTITY_PRIVILEGE;
      case 3:
        return INSUFFICIENT_CONTAINER_PRIVILEGE;
      default:
        return null;
    }
  }
}
