/*
 * Reports an async result: data goes to onSuccess, or a nullable message to onError.
 */
package com.obnevio.task.tomato.http

interface TomatoCallback<T> {
    fun onSuccess(data: T)
    fun onError(message: String?)
}
