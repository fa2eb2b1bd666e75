package status

import com.google.android.gms.common.api.Status

/**
 * Turns a failed Play Services status into the exception that callers throw or report.
 */
interface ExceptionConverter {
    fun toException(status: Status): Exception
}
