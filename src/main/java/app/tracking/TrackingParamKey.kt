/*
 * Keys for tracking custom dimensions, each pairing a numeric index with a readable name. Indices
 * rise in declaration order but skip some values, and no two entries share an index. Readable
 * names mix casings as written, such as "user_id" and "DataWarehouseEvent".
 */
package app.tracking

enum class TrackingParamKey(val index: Int, val readableName: String) {
    /**
     * INVALID and UNUSED1 to UNUSED4 take indices 0 to 4, so the keys in use start at 5.
     */
    INVALID(0, "Invalid"),
    UNUSED1(1, "Unused1"),
    UNUSED2(2, "Unused2"),
    UNUSED3(3, "Unused3"),
    UNUSED4(4, "Unused4"),

    USER_ID (5, "user_id"),
    USER_LEVEL(6, "user_level"),
    DEVICE_ID(7, "device_id"),
    /**
     * TrackingEvent.Event.create adds this key with "1" or removes it, according to its
     * dataWarehouse flag.
     */
    DATA_WAREHOUSE_EVENT(8, "DataWarehouseEvent"),
    SPLIT_TESTING_GROUP(10, "SplitTestingGroup"),

    WIDGET_STATUS(12, "WidgetStatus"),
    WIDGET_LIST_TYPE(13, "WidgetListType"),

    MESSAGE_GHOST_TEXT(14, "MessageGhostText"),

    USER_CONTEXT(15, "UserContext"),

    CPU_ARCHITECTURE(16, "CpuArchitecture"),

    CONTEXT_RESULT_RANK(17, "ContextResultRank"),

    INSTALL_REFERRAL(18, "InstallReferral"),

    SEARCH_RESULT_DISTRIBUTION(21, "SearchResultDistribution"),

    SEARCH_SORT_ORDER(22, "SearchSortOrder"),

    CONTEXT_DATA_TYPE(23, "ContextDataType"),

    CONTEXT_SOURCE(25, "ContextSource"),

    SHARED_CONTENT_PERMISSION(26, "SharedContentPermission"),

    MESSAGE_RECIPIENT(27, "MessageRecipients"),

    MESSAGE_THREAD_TYPE(28, "MessageThreadType"),

    CONNECT_GMAIL(29, "ConnectGmail"),

    NOTE_COUNT(31, "NoteCount"),
    NOTEBOOK_COUNT(32, "NotebookCount"),
    USER_AGE(33, "user_age"),

    APP_THEME(39, "AppTheme"),

    MATERIAL_ID(41, "material_id"),

    VERSION_CODE(42, "VersionCode"),

    NOTE_ID(50, "note_id"),

    DEVICE_MODEL(51, "device_model"),

    PAGE(52, "page"),

    APP_CLIENT(53, "app_client"),

    /** "1" marks an event sent as a non-interaction hit (see TrackingEvent.Event2). */
    NON_INTERACTION(54, "NonInteraction");
}
