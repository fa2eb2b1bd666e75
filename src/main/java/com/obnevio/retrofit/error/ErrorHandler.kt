/*
 * Turns a Throwable from a network call into an ApiException holding a numeric code and a message.
 * handleError tests the exception's type in a fixed order. HttpException always gets 1006, with a
 * message chosen by HTTP status, and ServerException keeps its own code and message. Parse errors
 * get 1001, connect and unknown-host failures 1002, SSL failures 1003, socket timeouts 1004, EOF
 * and null pointer 1007, and anything else 1000. For 406, 502 and 503 it first stores the error
 * body in the shared responseBody field, then reads it.
 */
package com.obnevio.retrofit.error

import android.net.ParseException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.HttpException
import java.io.EOFException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

object ErrorHandler {

    /**
     * Codes for failures that happen after a response arrived: its JSON could not be read (the
     * same 1001 that handleError gives parse errors), or storing it in the database failed.
     */
    object ErrorCodeJava {
        const val ERROR_TYPE_JSON_EXCEPTION = 1001
        const val ERROR_TYPE_DATABASE_ERROR = 1008
    }

    /**
     * One field for the whole object, shared by every caller; handleError overwrites it for each
     * 406, 502 or 503 response, and the getter returns whatever was stored last.
     */
    private var responseBody: ResponseBody? = null

    @JvmStatic
    fun getResponseBody(): ResponseBody? {
        return responseBody
    }

    @JvmStatic
    fun setResponseBody(responseBody: ResponseBody?) {
        this.responseBody = responseBody
    }

    /**
     * 自定义异常信息
     */
    class ApiException : Exception {
        var code = 1000
        private var errorMessage: String = ""
        /**
         * Returns errorMessage rather than the cause's message, so an exception built from a
         * Throwable reports an empty message until setMessage is called.
         */
        override val message: String
            get() = errorMessage

        constructor(e: Throwable, code: Int) : super(e) {
            this.code = code
        }

        constructor(errorMessage: String, code: Int) : super() {
            this.code = code
            setMessage(errorMessage)
        }

        constructor(code: Int) : super() {
            this.code = code
            setMessage("")
        }

        fun setMessage(message: String) {
            errorMessage = message
        }
    }

    /**
     * 服务器自定义异常信息
     */
    class ServerException : RuntimeException {

        private var errorMessage: String = ""
        var code = 0

        /**
         * Returns errorMessage, which handleError copies into the ApiException it builds for this
         * exception.
         */
        override val message: String
            get() = errorMessage

        constructor(code: Int, message: String) {
            this.code = code
            this.errorMessage = message
        }

        fun setMessage(message: String) {
            errorMessage = message
        }
    }

    /**
     * 全局错误状态码统一处理
     * @param e 异常
     */
    @JvmStatic
    fun handleError(e: Throwable): ApiException {
        //获得Message
        if (e is HttpException) {// 均视为网络错误
            // Every HTTP failure gets code 1006; only the message depends on the status, and 400
            // and 401 keep the empty message.
            val ex = ApiException(e, 1006)
            when (e.code()) {
                HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    return ex
                }
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    ex.setMessage("服务器已经理解请求，但是拒绝执行它")
                    return ex
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    //资源不存在
                    ex.setMessage("服务器异常，请稍后再试")
                    return ex
                }
                HttpURLConnection.HTTP_CLIENT_TIMEOUT -> {
                    //请求超时
                    ex.setMessage("请求超时")
                    return ex
                }
                HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    //服务器错误
                    ex.setMessage("服务器遇到了一个未曾预料的状况，无法完成对请求的处理")
                    return ex
                }
                HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                    //服务器错误
                    ex.setMessage("服务器遇到了一个未曾预料的状况，无法完成对请求的处理")
                    return ex
                }
                HttpURLConnection.HTTP_NOT_ACCEPTABLE,
                HttpURLConnection.HTTP_BAD_GATEWAY,
                HttpURLConnection.HTTP_UNAVAILABLE -> {
                    //读取错误响应体
                    val response = e.response()
                    setResponseBody(response?.errorBody())
                    try {
                        // The parsed ErrorBean is discarded, so this only checks that the body
                        // reads as JSON. Success leaves the message empty. Any failure sets the
                        // network-error message, for example a 503 with no error body, where !!
                        // throws on the null body, or a null parse result.
                        Gson().fromJson<ErrorBean>(getResponseBody()!!.string(), ErrorBean::class.java)!!
                        ex.setMessage("")
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        ex.setMessage("网络错误")
                    }
                    return ex
                }
                else -> {
                    // 其它错误都可以视为网络错误
                    ex.setMessage("网络错误")
                    return ex
                }
            }
        } else if (e is ServerException) {
            //服务器错误
            val ex = ApiException(e, (e as ServerException).code)
            ex.setMessage(e.message)
            return ex
        } else if (e is JsonParseException
                || e is JSONException
                || e is ParseException) {
            //均视为解析错误
            val ex = ApiException(e, 1001)
            ex.setMessage("解析错误 - JSONException|JsonParseException|ParseException")
            return ex
        } else if (e is ConnectException) {
            //均视为网络错误
            val ex = ApiException(e, 1002)
            ex.setMessage("网络连接失败 - ConnectException")
            return ex
        } else if (e is SSLHandshakeException) {
            //均视为ssl证书验证失败
            val ex = ApiException(e, 1003)
            ex.setMessage("证书验证失败 - SSLHandshakeException")
            return ex
        } else if (e is SocketTimeoutException) {
            //均视为网络错误
            val ex = ApiException(e, 1004)
            ex.setMessage("连接超时 - SocketTimeoutException")
            return ex
        } else if (e is UnknownHostException) {
            //均视为网络错误
            val ex = ApiException(e, 1002)
            ex.setMessage("未知Host - UnknownHostException")
            return ex
        } else if (e is SSLException) {
            //均视为网络错误
            val ex = ApiException(e, 1003)
            ex.setMessage("网络终端SSL错误 - SSLException")
            return ex
        } else if (e is EOFException) {
            val ex = ApiException(e, 1007)
            ex.setMessage("EOF数据解析失败 - EOFException")
            return ex
        } else if (e is NullPointerException) {
            val ex = ApiException(e, 1007)
            ex.setMessage("数据为空导致失败 - NullPointerException")
            return ex
        } else {
            // Unmatched exceptions are not attached as the cause, so only code 1000 and the
            // generic message remain.
            val ex = ApiException("", 1000)
            ex.setMessage("其他未知错误")
            return ex
        }
    }

}
