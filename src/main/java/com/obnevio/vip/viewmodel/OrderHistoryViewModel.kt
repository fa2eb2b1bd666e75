/*
 * Backs an order history screen with two pieces of state: a paged flow of past orders fetched ten
 * at a time through OrderHistoryRepository, and a LiveData subscription state read from the
 * current account info. cancelAutoRenewal sends an unsign-agreement request to the account's
 * service URL. On a success code it marks the account info as non-recurring and posts the new
 * state; on any failure it only shows a toast.
 */
package com.obnevio.vip.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import httpclient.HttpClient
import httpcallback.JsonCallback
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.servicelevel.entity.LatestRecurringType
import com.obnevio.utils.JsonHelper
import com.obnevio.vip.bean.OrderHistoryInfo
import com.obnevio.vip.bean.UnSignAgreementResponse
import com.obnevio.vip.ui.PaidState
import com.obnevio.vip.repository.OrderHistoryRepository
import com.obnevio.wallet.request.param.ListOrdersRequest
import kotlinx.coroutines.flow.Flow
import logging.Logger2
import net.UserAgentInterceptor
import vip.VipFeature
import vip.VipResultCode

class OrderHistoryViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * cachedIn keeps loaded pages in viewModelScope, so new collectors reuse them instead of
     * reloading. Each new paging source comes from the factory as a fresh OrderHistoryDataSource.
     */
    val pagingDataFlow: Flow<PagingData<OrderHistoryInfo>> = Pager(
        config = PagingConfig(pageSize = 10, prefetchDistance = 1, initialLoadSize = 10),
        pagingSourceFactory = { OrderHistoryDataSource() }
    ).flow.cachedIn(viewModelScope)

    /**
     * Computed once, on first access, from account info. It is SUBSCRIBED only when the
     * subscription is recurring and its latest recurring type equals the ANDROID_PAID ordinal;
     * otherwise it is NOT_SUBSCRIBED.
     */
    val paidState: MutableLiveData<PaidState> by lazy {
        val accountManager = AppComponents.accountManager()
        val account = accountManager.account
        val info = account.info()
        MutableLiveData(if (info.isSubscriptionRecurring && (info.latestRecurringType == LatestRecurringType.ANDROID_PAID.ordinal)) PaidState.SUBSCRIBED else PaidState.NOT_SUBSCRIBED)
    }

    fun cancelAutoRenewal() {
        val accountManager = AppComponents.accountManager()
        val account = accountManager.account
        val info = account.info()
        val cb = HttpClient.getInstance().newRequest()
        // A missing auth token is sent as an empty header value rather than left out.
        cb.addHeader("auth", info.authToken ?: "")
        cb.addHeader("User-Agent", UserAgentInterceptor.getUserAgent())
        // Sends the name of the account's last pay type, falling back to ALIPAY_APP_RECURRING when
        // getByValue finds no match.
        cb.addParam("payType", (payment.PayType.getByValue(info.lastPayType) ?: payment.PayType.ALIPAY_APP_RECURRING).name)
        cb.addParam("productType", VipFeature.TIME_VIP.value.toString())
        cb.url(info.serviceUrl + "/third/wallet/balances/v1/unSignAgreement")
        cb.enqueue(object : JsonCallback() {
                override fun onFailure(statusCode: Int, reason: String?) {
                    ToastUtils.showText("取消订阅失败,statusCode=$statusCode", Toast.LENGTH_LONG)
                }

                override fun onResponse(statusCode: Int, data: String?) {
                    if (statusCode == 200) {
                        if (!data.isNullOrEmpty()) {
                            try {
                                val response = JsonHelper.fromJson<UnSignAgreementResponse>(data, UnSignAgreementResponse::class.java)
                                // Only a body that parses and carries VipResultCode.SUCCESS
                                // updates state. A non-200 status, an empty body, a parse error or
                                // any other code each just shows a failure toast.
                                if (response?.code == VipResultCode.SUCCESS) {
                                    val accountManager = AppComponents.accountManager()
                                    val account = accountManager.account
                                    val info = account.info()
                                    // Changes only the in-memory account info. With the flag now
                                    // false, the check below always yields CANCELED.
                                    info.isSubscriptionRecurring = false
                                    val isPaid = info.latestRecurringType == LatestRecurringType.ANDROID_PAID.ordinal
                                    // postValue is used because, unlike setValue, it can be called
                                    // from any thread.
                                    paidState.postValue(if (info.isSubscriptionRecurring && isPaid) PaidState.SUBSCRIBED else PaidState.CANCELED)
                                } else {
                                    ToastUtils.showText("取消订阅失败", Toast.LENGTH_LONG)
                                }
                            } catch (e: Throwable) {
                                ToastUtils.showText("取消订阅失败,statusCode=$statusCode", Toast.LENGTH_LONG)
                            }

                        } else {
                            ToastUtils.showText("取消订阅失败,statusCode=$statusCode", Toast.LENGTH_LONG)
                        }
                    } else {
                        ToastUtils.showText("取消订阅失败,statusCode=$statusCode", Toast.LENGTH_LONG)
                    }
                }
            })
    }

    inner class OrderHistoryDataSource : PagingSource<Int, OrderHistoryInfo>() {

        /**
         * Returning null makes every refresh start again from the initial key, page 0.
         */
        override fun getRefreshKey(state: PagingState<Int, OrderHistoryInfo>): Int? {
            return null
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderHistoryInfo> {
            return try {
                val currentPage = params.key ?: 0
                // Page keys are zero-based page numbers. Pages 0 and 1 get no previous key, while
                // page 2 gets previous key 1.
                val prevPage = if (currentPage > 1) currentPage - 1 else null
                val orderRequest = ListOrdersRequest()
                orderRequest.commonParams.pageNumber = currentPage
                // Matches the page size of 10 given to PagingConfig.
                orderRequest.commonParams.pageSize = 10
                val requestResult = OrderHistoryRepository.getOrderList(orderRequest) ?: emptyList()
                // An empty first page is reported as an error rather than an empty page, so the UI
                // sees a load failure when there are no orders.
                if (requestResult.isEmpty()) {
                    if (currentPage == 0) {
                        // no data
                        return LoadResult.Error(Exception())
                    }
                }
                // An empty later page ends appending; for example, if pages 0 to 2 have orders and
                // page 3 is empty, loading stops at page 3.
                val nextPage = if (!requestResult.isEmpty()) currentPage + 1 else null
                LoadResult.Page(requestResult, prevPage, nextPage)
            } catch (e: Exception) {
                // Any exception from the request is logged at error level, when that level is
                // enabled, and returned as LoadResult.Error.
                val logger = Logger2.instance
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, "OrderHistoryDataSource load error:$e")
                }
                LoadResult.Error(e)
            }
        }
    }
}
