/*
 * Maps each error case to a numeric code: NONE is 0, and the others run from 150001 to 150018 in
 * declaration order.
 */
package app.errorcode

/**
 * Compare codes by the code field, since the ordinals differ from the numeric values.
 */
enum class ErrorCode(val code: Int) {
    NONE(0),
    SYSTEM_EXCEPTION(150001),
    CHECKLIST_NOT_FOUND(150002),
    CHECKLIST_DELETED(150003),
    CHECKLIST_AUDIT_FAILED(150004),
    SHARE_CANCELED(150005),
    COOPERATION_CANCELED(150006),
    INVALID_SESSION_ID(150007),
    AUTH_REJECTED(150008),
    PAY_WALL_LIMIT(150009),
    INVALID_PARAM(150010),
    COOPERATORS_COUNT_LIMIT(150011),
    USER_NOT_FOUND(150012),
    OPERATION_NOT_PERMIT(150013),
    AUDIT_INFO_NOT_FOUND(150014),
    INVENTORY_AUDIT_PENDING(150015),
    CONTENT_AUTO_AUDIT(150016),
    INVENTORY_TASK_REACH_LIMIT(150017),
    SHARE_REJECT(150018)
}
