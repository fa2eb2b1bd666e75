package types;

/**
 * What a member may do in a space, from reading to managing it. The numbers are stored in the
 * membership rows.
 */
public enum WorkspacePrivilege {
  READ(1), EDIT(2), EDIT_AND_MANAGE(3);

  private final int value;

  WorkspacePrivilege(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The privilege stored as value, or null when unknown. */
  public static WorkspacePrivilege findByValue(int value) {
    for (WorkspacePrivilege p : values()) {
      if (p.value == value) {
        return p;
      }
    }
    return null;
  }
}
