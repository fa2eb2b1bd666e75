/*
 * Sync states with integer ids: unsynced is -1, success 0, failures positive.
 */
package app.attachments

enum class SyncStatus(val id:Int){
    UN_SYNC(-1),
    SUCCESS(0),
    FAILED_QUOTA(1),
    FAILED_NET(2),
    FAILED_SINGLE_LIMIT(3)
}
