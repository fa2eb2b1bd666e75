/*
 * Prints a WebView's content to a PDF file by driving its PrintDocumentAdapter directly: start,
 * then layout, then write. The adapter's layout and write callbacks are abstract classes, so
 * proxies generated at runtime into a dex cache directory stand in for them and dispatch by method
 * name. printToFile sets the adapter, page ranges, descriptor and cache directory as fields, and
 * writePdf reads them from the layout callback. So one instance can serve only one print at a
 * time, and a second call replaces the first's state.
 */
package com.obnevio.utils

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import com.android.dx.stock.ProxyBuilder as DexProxyBuilder
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class WebViewPrinter {

    interface PrintCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * 将WebView的内容打印为PDF文件
     * 通过动态代理设置callback的回调函数
     * dexCacheFile动态代理的缓存目录
     * printAdapter打印文件的接口
     * ranges打印的页码范围
     * callback打印结果的回调接口
     * descriptor输出文件的描述符
     */

    private lateinit var dexCacheFile: File
    private lateinit var printAdapter: PrintDocumentAdapter
    private lateinit var ranges: Array<PageRange>
    private var descriptor: ParcelFileDescriptor? = null

    fun printToFile(context: Context, webView: WebView?, file: File, callback: PrintCallback) {
        // A null WebView fails at once, before any file is touched.
        if (webView == null) {
            callback.onFailure()
            return
        }
        try {
            // ProxyBuilder writes its generated classes here, and both proxies reuse the
            // directory.
            dexCacheFile = context.getDir("dex", 0)
            if (!dexCacheFile.exists()) {
                dexCacheFile.mkdir()
            }
            //删除原有pdf文档,因为打印是重新打印，所以必须删除旧文档
            if (file.exists()) {
                file.delete()
            }

            //创建文档
            file.createNewFile()
            // The descriptor stays open across the asynchronous layout and write, and each path
            // that ends the job closes it.
            descriptor = ParcelFileDescriptor.open(file,805306368)

            // A4 paper, 300 by 300 dpi, color and no margins. The same attributes are passed to
            // onLayout as both old and new.
            val printAttributes = PrintAttributes.Builder()
                    //设置 A4 纸张
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    //文档的分辨率
                    .setResolution(
                            PrintAttributes.Resolution("id",
                                    Context.PRINT_SERVICE, 300, 300))
                    //彩色打印
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    //无页边距
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build()

            //打印内容，此处设置全部内容
            ranges = arrayOf(PageRange.ALL_PAGES)


            printAdapter = webView.createPrintDocumentAdapter()
            // onStart must come before onLayout, and onWrite is called only after a finished
            // layout.
            printAdapter.onStart()

            printAdapter.onLayout(
                    printAttributes,//旧的 PageAttributes
                    printAttributes,//新的 PageAttributes
                    CancellationSignal(),
                    DexProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback::class.java).apply {
                        dexCache(dexCacheFile.absoluteFile)
                        handler(object : InvocationHandler {
                            override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
                                // Only onLayoutFinished goes on to writing. Any other call, such
                                // as a failed or cancelled layout, closes the descriptor and
                                // reports failure.
                                if (method.name == "onLayoutFinished") {
                                    //布局完成，写入文档
                                    writePdf(callback)
                                } else {
                                    //布局失败
                                    closeQuietly(descriptor)
                                    callback?.onFailure()
                                }
                                return null
                            }
                        })
                    }.build(),
                    Bundle()
            )
        } catch (e: IOException) {
            // An I/O error, for instance while creating the file or opening the descriptor, closes
            // the descriptor if it is open and reports failure.
            e.printStackTrace()
            closeQuietly(descriptor)
            callback.onFailure()
        } catch (e: RuntimeException) {
            // Runtime exceptions close the descriptor and are rethrown without calling the
            // callback.
            closeQuietly(descriptor)
            throw e
        }
    }

    /**
     * 写入文档
     */
    private fun writePdf(callback: PrintCallback?) {
        // Writes all pages into the same descriptor, and the result comes back through
        // WriteCallbackProxy.
        printAdapter.onWrite(
                ranges, //打印的范围
                descriptor,//打印的文件描述
                CancellationSignal(),//取消信号
                DexProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback::class.java).apply {
                    dexCache(dexCacheFile.absoluteFile)
                    // The wrapping callback closes the descriptor first, so the file is released
                    // before the caller hears the result.
                    handler(WriteCallbackProxy(closingCallback(descriptor, callback)))
                }.build()
        )
    }

    /**
     * Wraps callback so that both outcomes close fd first. A null callback still gets fd closed.
     */
    private fun closingCallback(fd: ParcelFileDescriptor?, callback: PrintCallback?): PrintCallback =
            object : PrintCallback {
                override fun onSuccess() {
                    closeQuietly(fd)
                    callback?.onSuccess()
                }

                override fun onFailure() {
                    closeQuietly(fd)
                    callback?.onFailure()
                }
            }

    private fun closeQuietly(fd: ParcelFileDescriptor?) {
        // Close errors are printed and ignored, so a failed close never stops the result from
        // being reported.
        try {
            fd?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
