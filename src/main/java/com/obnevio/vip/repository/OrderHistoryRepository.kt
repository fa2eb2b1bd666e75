/*
 * Fetches the signed-in account's order list from the wallet service, returning null when nothing
 * comes back.
 */
package com.obnevio.vip.repository

import com.evernote.util.AppComponents
import com.obnevio.vip.bean.OrderHistoryInfo
import com.obnevio.vip.bean.OrderHistoryResponse
import com.obnevio.wallet.request.param.ListOrdersRequest
import logging.Logger2
import app.network.ApiClient
import wallet.WalletOrdersApi

object OrderHistoryRepository {

    suspend fun getOrderList(request: ListOrdersRequest): List<OrderHistoryInfo>? {
        // A new API proxy is built on each call, and !! throws if no Retrofit instance exists.
        val walletHost =
            ApiClient.getInstance().getRetrofit()!!.create(WalletOrdersApi::class.java)

        val account = AppComponents.accountManager().account
        // A missing token becomes an empty string, so the request still goes out.
        val userToken = account.info().authToken.orEmpty()

        // Retrofit's body() is null for a non-2xx response, giving a null result.
        val response: OrderHistoryResponse? = walletHost.listOrders(userToken, request).body()

        // priority 6 is the error level
        if (Logger2.isLoggable(6, null)) {
            Logger2.log(6, null, null, "thread  ${Thread.currentThread().name}  getOrderList : $response")
        }

        return response?.orders
    }

}
