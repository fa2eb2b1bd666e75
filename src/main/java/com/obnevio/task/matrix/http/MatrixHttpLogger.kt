/*
 * Forwards each OkHttp log line to Logger2, prefixed with MatrixRepository, only when level 3 is
 * loggable.
 */
package com.obnevio.task.matrix.http

import logging.Logger2
import okhttp3.logging.HttpLoggingInterceptor

object MatrixHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(msg: String) {
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, " MatrixRepository $msg")
        }
    }
}
