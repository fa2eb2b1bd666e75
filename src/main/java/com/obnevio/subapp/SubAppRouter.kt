/*
 * Routes sub-app URIs to registered listeners by a key built from the URI, and lets an interceptor
 * hold a URI back as pending. Pending URIs are replayed by a 500 ms main-thread timer or dropped
 * after a caller-chosen delay, and callWhenReady waits in 500 ms steps for a usable activity. All
 * state lives in this object's two maps and its single pendingUri field, so a newer intercepted
 * URI replaces an older one.
 */
package com.obnevio.subapp

import android.app.Activity
import android.net.Uri
import com.obnevio.subapp.model.SubAppInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import logging.Logger2 as Logger
import app.subapp.route.SubAppRouter as SubAppRouteInterceptor
import subapp.SubAppListener
import java.util.concurrent.TimeUnit

/**
 * 小程序统一的路由类
 */
object SubAppRouter {


    /**
     * 路由拦截器
     */
    private val routerLazy = lazy { SubAppRouteInterceptor() }

    /**
     * 小程序信息表
     */
    private val subAppInfoMap = HashMap<String, SubAppInfo>()

    /**
     * 每一个小程序路由接入方的路由器
     */
    private val routerMap = HashMap<String, SubAppListener>()

    /**
     * 被拦截的路由先存起来，稍后再处理
     */
    private var pendingUri: Uri? = null

    /**
     * 路由到相关的子模块
     */
    fun routeUri(uri: Uri) {
        val routeKey = uri.scheme + "://" + uri.host + uri.path + "_" + uri.getQueryParameter("source")
        // 只有登记过小程序信息的 key 才会被使用，否则用空 key
        val key = subAppInfoMap.keys.firstOrNull { it == routeKey } ?: ""
        val r = routerMap[key]
        val t = subAppInfoMap[key]
        val logger = Logger
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "app_router" + "router:" + r + " router class:" + r?.javaClass)
        }
        //如果拦截到了，就不走后面的路由了
        if (routerLazy.value.shouldIntercept(uri, t)) {
            pendingUri = uri
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "app_router" + "router be intercept and return!")
            }
            return
        }

        // The listener runs only when both a listener and sub-app info exist for the key.
        if (t != null) r?.onSubAppReceived(uri, t)
        if (t?.canBackSubApp == true) {

        }
    }

    /**
     * Each call schedules one check 500 ms later on the main thread, and consumer errors are
     * reported as unhandled through RxJava's default error path.
     */
    private fun scheduleCallback(retryTimes: Int, callback: ActivityCallback) {
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(object : RetryCallback<Long>(retryTimes, callback) {

            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    fun retryCallback(retryTimes: Int, callback: ActivityCallback) {
        scheduleCallback(retryTimes, callback)
    }

    fun callWhenReady(callback: ActivityCallback) {
        scheduleCallback(0, callback)
    }


    interface ActivityCallback {
        fun onActivity(activity: Activity)
    }

    fun hasPendingUri(): Boolean {
        return pendingUri  != null
    }

    fun getPendingUri(): Uri? {
        return pendingUri
    }

    fun checkPendingUri() {
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(object : PendingUriChecker(){

            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * A delay of zero or less clears at once, while a positive delay clears later on the main
     * thread.
     */
    fun clearPendingUriAfter(delay: Long) {
        if (delay > 0) {
            Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(object :PendingUriClearer(){

                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        } else {
            clearPendingUri(null)
        }
    }

    fun clearPendingUri(uri: Uri?) {
        pendingUri = null
    }

}
