package types;

/** Kinds of related content the service can suggest for a note (EDAM values). */
public enum RelatedContentType {
  NEWS_ARTICLE(1), PROFILE_PERSON(2), PROFILE_ORGANIZATION(3), REFERENCE_MATERIAL(4);

  private final int value;

  RelatedContentType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The type with this value, or null when unknown. */
  public static RelatedContentType findByValue(int value) {
    for (RelatedContentType t : values()) {
      if (t.value == value) {
        return t;
      }
    }
    return null;
  }
}
