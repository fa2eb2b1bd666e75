package search;

/**
 * The kind of a stored search definition (search_definitions.type): a saved/recent search, a
 * type-ahead lookup, contextual searches scoped to a notebook or tag, and related-notes queries.
 */
public enum SearchDefinitionType {
    SEARCH(1),
    TYPE_AHEAD(2),
    CONTEXT_SEARCH(3),
    CONTEXT_NOTEBOOK_SEARCH(4),
    CONTEXT_TAG_SEARCH(5),
    RELATED_NOTES(6);

    private final int value;

    SearchDefinitionType(int value) {
        this.value = value;
    }

    /** The value stored in the type column. */
    public int getValue() {
        return value;
    }

    /** The type stored as value, or null for an unknown value. */
    public static SearchDefinitionType findByValue(int value) {
        for (SearchDefinitionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * The stored value as text, so a type concatenated into SQL ("type = " + TYPE) compares with
     * the column value.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
