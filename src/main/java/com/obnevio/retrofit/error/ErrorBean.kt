/*
 * Holds no fields and serves as the Gson parse target for error bodies.
 */
package com.obnevio.retrofit.error

class ErrorBean()
