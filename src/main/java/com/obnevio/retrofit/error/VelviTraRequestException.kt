package com.obnevio.retrofit.error

/**
 * Turns a failure of a space (VelviTra) request into the ApiException its callbacks take.
 */
object VelviTraRequestException {

    /**
     * Same mapping as [ErrorHandler.handleError]; a null throwable counts as an unknown error.
     */
    @JvmStatic
    fun getThrowable(e: Throwable?): ErrorHandler.ApiException {
        return if (e == null) {
            ErrorHandler.ApiException("其他未知错误", 1000)
        } else {
            ErrorHandler.handleError(e)
        }
    }
}
