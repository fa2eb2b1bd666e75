/*
 * Turns the reply to the sku list request into the list and tier data that the payment page
 * observes. On HTTP status 200 with a body, it parses the "result" field into
 * TimeMembershipResult. It then builds the list in a fixed order: free trial skus (when allowed),
 * recurring year, recurring month, one-time year, one-time month. It flags one sku as selected.
 * Every outcome writes both skuDetails and tierData on the view model, so observers always get a
 * value.
 */
package com.obnevio.vip.viewmodel

import com.obnevio.utils.JsonHelper
import com.obnevio.vip.bean.TimeMembershipResult
import com.obnevio.vip.bean.TimeSkuDetail
import com.obnevio.vip.bean.TimeTierData

import httpcallback.JsonCallback
import logging.Logger2
import sku.isDefaultTerm

import java.util.ArrayList

import org.json.JSONObject

/**
 * Tied to one TimePaymentViewModel; withFreeTrial is passed to addFreeTrialSkus and adds free
 * trial skus even when the config switch is off.
 */
internal class SkuListCallback(
    private val viewModel: TimePaymentViewModel,
    private val withFreeTrial: Boolean
) : JsonCallback() {
    override fun onFailure(statusCode: Int, error: String?) {
        // Clears to an empty list and a fresh TimeTierData rather than keeping old values, so
        // observers also get an update on failure.
        viewModel.skuDetails.value = arrayListOf()
        viewModel.tierData.value = TimeTierData()
        val log = Logger2.DEFAULT
        if (log.isLoggable(6, null)) {
            log.log(6, null, null, "request for fetchSkuListData error,statusCode=${statusCode},error=${error}")
        }
    }

    override fun onSuccess(responseType: Int, json: String?) {
        val skuList = kotlin.collections.ArrayList<TimeSkuDetail>()
        var tierData: TimeTierData? = null
        // Any other status, or a null or empty body, skips parsing and publishes an empty list
        // with the default tier data below.
        if (responseType == 200 && !json.isNullOrEmpty()) {
            kotlin.runCatching {
                val body = JSONObject(json)
                val enaleBody = body.optString("result")

                val skuInfoBody = JsonHelper.fromJson<TimeMembershipResult>(enaleBody, TimeMembershipResult::class.java)
                tierData = skuInfoBody?.tierData
                //年月sku按顺序添加
                TimePaymentViewModel.addFreeTrialSkus(viewModel, skuList, skuInfoBody, withFreeTrial)
                skuInfoBody?.skuData?.plus?.recurring?.yearSku?.let { skuList.add(it) }
                skuInfoBody?.skuData?.plus?.recurring?.monthSku?.let { skuList.add(it) }
                skuInfoBody?.skuData?.plus?.oneTime?.yearSku?.let { skuList.add(it) }
                skuInfoBody?.skuData?.plus?.oneTime?.monthSku?.let { skuList.add(it) }
                //默认选中第一个免费试用sku或符合默认期限的sku
                val selectedItem = skuList.find { it.isFreeTrialSku() || it.term.isDefaultTerm() }
                selectedItem?.selected = true
            }.onFailure {
                val log = Logger2.DEFAULT
                if (log.isLoggable(6, null)) {
                    log.log(6, null, null, "parse fetchSkuListData error:$it")
                }
            }
        }
        // LiveData.setValue must be called on the main thread.
        viewModel.skuDetails.value = skuList
        viewModel.tierData.value = tierData ?: TimeTierData()
    }
}
