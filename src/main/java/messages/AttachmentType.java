package messages;

/**
 * What a message attachment is. The numbers are the wire values.
 */
public enum AttachmentType {
  NOTE(1),
  NOTEBOOK(2);

  private final int value;

  AttachmentType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The constant with this wire value, or null. */
  public static AttachmentType findByValue(int value) {
    switch (value) {
      case 1:
        return NOTE;
      case 2:
        return NOTEBOOK;
      default:
        return null;
    }
  }
}
