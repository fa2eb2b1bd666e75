package com.obnevio.task.matrix.http

import logging.Logger2

object MatrixHttpLogger : yp.a_2.a_3 {
    override fun log(msg: String) {
        val logger = Logger2.instance
        // Checks before building the message so nothing is concatenated when level 3 is disabled.
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, " MatrixRepository $msg")
        }
    }
}
