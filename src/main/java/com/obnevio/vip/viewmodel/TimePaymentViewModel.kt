package com.obnevio.vip.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import app.config2.ConfigManager
import app.privilege.PayChannel
import app.privilege.Privilege
import com.evernote.util.AppComponents
import com.obnevio.membership.model.MembershipType
import com.obnevio.utils.JsonHelper
import com.obnevio.vip.bean.Banners
import com.obnevio.vip.bean.LoadMaterialMembershipDataRequest
import com.obnevio.vip.bean.SkuDiscountBadge
import com.obnevio.vip.bean.SkuListDiscountBadge
import com.obnevio.vip.bean.TimeBanner
import com.obnevio.vip.bean.TimeMembershipResult
import com.obnevio.vip.bean.TimeSkuDetail
import com.obnevio.vip.bean.TimeTierData
import com.obnevio.wallet.request.reply.model.ClientType

import httpclient.HttpClient
import converter.ConverterTypes
import logging.Logger2
import payment.PayType

import java.util.ArrayList
import java.util.HashMap

class TimePaymentViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * 本地配置开关：为 true 时免费试用 sku 可用
     */
    private val freeTrialAvailableKey = "free_trial_available"

    private val _banners = MutableLiveData<List<TimeBanner>>()
    val banners: MutableLiveData<List<TimeBanner>>
        get() = _banners

    private val _payType: MutableLiveData<Int> = MutableLiveData<Int>()
    val payType: MutableLiveData<Int>
        get() = _payType

    private val _payChannel: MutableLiveData<PayChannel> = MutableLiveData<PayChannel>()
    val payChannel: MutableLiveData<PayChannel>
        get() = _payChannel

    private val _payTypes: MutableLiveData<List<Privilege>> = MutableLiveData<List<Privilege>>()
    val payTypes: MutableLiveData<List<Privilege>>
        get() = _payTypes

    private val _loading = MutableLiveData(false)
    val loading: MutableLiveData<Boolean>
        get() = _loading

    private val _skuDetails: MutableLiveData<List<TimeSkuDetail>> = MutableLiveData<List<TimeSkuDetail>>()
    val skuDetails: MutableLiveData<List<TimeSkuDetail>>
        get() = _skuDetails

    /** Whether the user ticked the auto-renewal box of the selected sku. */
    val recurringChecked: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /** The sku that was selected before the current one. */
    val oldSelectedSku: MutableLiveData<TimeSkuDetail> = MutableLiveData<TimeSkuDetail>()

    private val _selectedSku: MutableLiveData<TimeSkuDetail> = MutableLiveData<TimeSkuDetail>()
    val selectedSku: MutableLiveData<TimeSkuDetail>
        get() = _selectedSku

    private val _discountBadges: MutableLiveData<HashMap<String, SkuDiscountBadge>> =
        MutableLiveData<HashMap<String, SkuDiscountBadge>>()
    val discountBadges: MutableLiveData<HashMap<String, SkuDiscountBadge>>
        get() = _discountBadges

    private val _tierData: MutableLiveData<TimeTierData> = MutableLiveData<TimeTierData>()
    val tierData: MutableLiveData<TimeTierData>
        get() = _tierData

    /**
     * 初始化各种数据
     */
    fun loadPaymentData(isFreeTrialCommand: Boolean) {
        // A missing or malformed banner config never aborts loading; any failure here ends with an
        // empty banner list instead of leaving the value unset.
        kotlin.runCatching {
            //banner数据逻辑处理
            val bannersDataJson = ConfigManager.getInstance()
                .getConfig("banner_payment_cashier_page", "")
            val bannersData = JsonHelper.fromJson<Banners>(bannersDataJson, Banners::class.java)
            val usableBanners = ArrayList<TimeBanner>()
            bannersData?.banners?.forEach {
                // Only banners whose x2 carries a light value are kept; all others are dropped
                // silently.
                if (it.x2?.light != null) {
                    usableBanners.add(it)
                }
            }
            _banners.value = usableBanners
        }.onFailure {
            val log = Logger2.DEFAULT
            if (log.isLoggable(6, null)) {
                log.log(6, null, null, "fetchBannersData error:$it")
            }
            // Observers always receive a list, possibly empty, so the banner area can hide instead
            // of waiting.
            _banners.value = arrayListOf()
        }

        // This fixed order is the order in which the privileges are published to observers.
        val payTypeList = mutableListOf<Privilege>()
        payTypeList.add(Privilege.CLOUD_SYNC)
        payTypeList.add(Privilege.MORE_TODO_LIST)
        payTypeList.add(Privilege.RECURRING_TASK)
        payTypeList.add(Privilege.MORE_CALENDAR_VIEW)
        payTypeList.add(Privilege.SUBSCRIBE_SYSTEM_CALENDAR)
        payTypeList.add(Privilege.TOMATO_BGM)
        _payTypes.value = payTypeList
        //请求sku列表数据
        val authClient = AppComponents.accountManager()
        val activeAccount = authClient.activeAccountOrDefault
        val account = activeAccount.info()
        val authToken = account.authToken
        // MembershipType.TIME_VIP.name is a non-null enum name, so the null and empty checks below
        // always pass and membershipType is always sent.
        val badgeMembershipType = MembershipType.TIME_VIP.name

        // This builder result is discarded; the request below sets its own parameters.
        LoadMaterialMembershipDataRequest()
            .apply { clientType = ClientType.ANDROID }

        // The request is asynchronous: sku details and tier data arrive later through
        // SkuListCallback, after this method has returned.
        HttpClient.getInstance().newRequest().apply {
            addHeader("auth", authToken)
            addParam("clientType", "ANDROID")
            addParam("platform", "PLATFORM_UN_ITUNES")
            badgeMembershipType?.let {
                if (it.isNotEmpty()) {
                    addParam("membershipType", it)
                }

            }
            // The base address comes from the active account's viewMode, so the request goes to
            // whichever service that account points at.
            url("${activeAccount.info().serviceUrl}/third/wallet/balances/v1/membership")
            enqueue(SkuListCallback(this@TimePaymentViewModel, isFreeTrialCommand))
        }

        //sku优惠信息配置
        kotlin.runCatching {
            val discountJson = ConfigManager.getInstance().getConfig(
                "time_payment_sku_discount_badge",
                ConverterTypes.defaultDiscountBadgeJson()
            )
            val discountInfo = JsonHelper.fromJson<SkuListDiscountBadge>(discountJson, SkuListDiscountBadge::class.java)
            // With an empty or absent discount list the badge value is left untouched rather than
            // cleared.
            if (discountInfo?.discountInfo?.isNotEmpty() == true) {
                //转hashmap
                _discountBadges.value = HashMap<String, SkuDiscountBadge>().apply {
                    discountInfo.discountInfo!!.forEach {
                        // Entries without a skuCode cannot be keyed and are skipped; a later entry
                        // with the same code replaces an earlier one.
                        if (!it.skuCode.isNullOrEmpty()) {
                            this[it.skuCode!!] = it
                        }
                    }
                }
            }
        }.onFailure {
            val log = Logger2.DEFAULT
            if (log.isLoggable(6, null)) {
                log.log(6, null, null, "fetchSkuDiscountData error:$it")
            }
            // On parse failure observers get an empty map, so lookups by sku code simply find no
            // badge.
            _discountBadges.value = hashMapOf()
        }
    }

    fun updatePayType() {
        // Does nothing until a sku has been selected.
        _selectedSku.value?.let { skuInfo ->
            val payChannel = _payChannel.value

            // With no channel chosen, or an unknown one, Alipay is used for both recurring and
            // one-time skus.
            val currentPayType: PayType = if (skuInfo.isRecurring) {
                when (payChannel) {
                    PayChannel.ALI_PAY -> PayType.ALIPAY_APP_RECURRING
                    PayChannel.WX_PAY -> PayType.WXPAY_APP_RECURRING
                    else -> PayType.ALIPAY_APP_RECURRING
                }
            } else {
                when (payChannel) {
                    PayChannel.ALI_PAY -> PayType.ALIPAY_APP
                    PayChannel.WX_PAY -> PayType.WXPAY_APP
                    else -> PayType.ALIPAY_APP
                }
            }
            // A free-trial sku always maps to the Alipay sign type, whatever channel was picked.
            if (skuInfo.isFreeTrialSku()) {
                _payType.value = PayType.FREE_WITH_ALIPAY_SIGN.payType()
            } else {
                _payType.value = currentPayType.payType()
            }

        }
    }

    companion object {
        @JvmStatic
        fun addFreeTrialSkus(
            viewModel: TimePaymentViewModel,
            skus: MutableList<TimeSkuDetail>,
            skuMembership: TimeMembershipResult?,
            isFreeTrialCommand: Boolean
        ) {
            // The command flag takes precedence; the local config switch, default false, is read
            // only when it is false.
            val isFreeTrialConfigAvailable = isFreeTrialCommand
                    || ConfigManager.getInstance().getConfig(
                viewModel.freeTrialAvailableKey,
                false
            )
            if (isFreeTrialConfigAvailable) {
                // Trial skus are added only when the server marks the trial selectable; year is
                // added before month, ahead of any later additions by the caller.
                skuMembership?.skuData?.plus?.freeTrial?.let { freeTrial ->
                    if (freeTrial.selectable) {
                        freeTrial.yearSku?.let { skus.add(it) }
                        freeTrial.monthSku?.let { skus.add(it) }
                    }
                }
            }
        }
    }
}
