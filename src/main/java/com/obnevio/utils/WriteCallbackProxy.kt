/*
 * Serves as the handler behind the write callback proxy. It maps onWriteFinished to success and
 * any other call, such as a failed or cancelled write, to failure.
 */
package com.obnevio.utils

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class WriteCallbackProxy(private val callback: WebViewPrinter.PrintCallback?) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
        if (method.name == "onWriteFinished") {
            //文档完成，通知外界
            callback?.onSuccess()
        } else {
            //文档写入失败
            callback?.onFailure()
        }
        return null
    }

}
