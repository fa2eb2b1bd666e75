/*
 * Shows a paywall web page in a WebView and connects it to the app through PaywallBridge, with
 * this activity as the callback. onCreate reads the block name and note id from the intent, loads
 * the page and logs a show event. When the page reports ready, onReady builds JSON from stored
 * paywall info, service level, locale and configured discounts, then calls the page's setup
 * function. The page's cancel, free-trial and upgrade commands log events and close the screen,
 * and upgrade also opens the tier carousel. Tapping the space view also closes it.
 */
package com.obnevio.supernote.paywall.view

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.client.BootstrapManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.obnevio.evertask.R
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore
import com.obnevio.supernote.paywall.model.PaywallWebviewSetupInfo
import app.config2.ConfigManager as ConfigurationManager
import locale.getPrimaryLocale
import app.tracking.TrackingParamKey
import com.evernote.ui.NewTierCarouselActivity
import usage.UsageState
import java.util.Locale

class SuperNotePaywallActivity : BetterFragmentActivity(), PaywallBridge.PaywallCallback {
    // webview
    private var webView: WebView? = null

    // space
    private var spaceView: View? = null

    /**
     * paywall 名称,展示事件会用到
     */
    private lateinit var paywallBlockName: String

    // note_guid 会用展示事件追踪
    private lateinit var noteGuid: String

    companion object {
        // 免费试用优惠码
        private const val freeTrialDiscountKey = "supernote_freetrial_discount"

        // 付费墙优惠码
        private const val paywallDiscountKey = "supernote_paywall_discount"

        // 服务器地址:根据当前环境选取对应的静态资源
        // 生产环境
        private const val productionHost = "https://static.app.example"

        // 测试环境
        private const val stagingHost="https://static.stage-2.example"
    }

    // 付费墙 url
    private val paywallUrl = if (Evernote.isBillingEnabled() || BootstrapManager.bootstrapFileMissing()) {
        "${productionHost}/pay/subscriptions/supernote/mobile"
    } else {
        "${stagingHost}/pay/subscriptions/supernote/mobile"
    }
    /**
     * Name of the global object page scripts use to reach the bridge; the page must call
     * handleJavascriptEvent on it.
     */
    private val javascriptInterfaceName = "Evernote"

    /**
     * A null discount, a missing text object or a missing language string all give an empty
     * string; zh picks cn, otherwise en.
     */
    private fun getDiscountText(discount: Discount?, zh: Boolean): String {
        if (discount == null) {
            return ""
        }
        return (if (zh) (discount.text?.cn) else (discount.text?.en)) ?: ""
    }

    /**
     * The action is a pattern with one %s filled by the block name, e.g. "click_upgrade_alert_%s"
     * with block "abc" gives "click_upgrade_alert_abc". Needs onCreate to have set both lateinit
     * fields.
     */
    private fun trackBlockEvent(action: String) {
        val format = String.format(action, paywallBlockName) // 展示时需要包含block 名称
        Tracker.trackEvent("supernote", "block_selection", format, mapOf(TrackingParamKey.NOTE_ID to noteGuid))
    }

    /**
     * Type 1 is treated as an upgrade from the free-trial alert; any other value, including a null
     * type, counts as the limit alert.
     */
    override fun onUpgrade(type: PaywallBridge.UpgradeType?) {
        // 点击事件
        if (type?.type == 1) {
            trackBlockEvent("click_freetrial_alert_upgrade_%s")
        } else {
            trackBlockEvent("click_upgrade_alert_%s")
        }
        // With no base context the carousel is skipped, but the screen still closes below.
        baseContext?.let {
            // 升级事件
            val session = account
            val action = if (type?.type == 1) "ctxt_supernote_%s_freetrial" else "ctxt_supernote_%s_limit"
            val blockName = String.format(action, paywallBlockName)
            startActivity(NewTierCarouselActivity.buildLaunchIntent(session, this, false, null, blockName))
        }
        finish()
    }

    override fun cancel() {
        finish()
    }

    /**
     * Every close path comes through here, so each one fades out with no enter animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.super_note_paywall)

        // Missing extras become empty strings, so the lateinit fields are always set before any
        // tracking reads them.
        paywallBlockName = intent?.getStringExtra("paywall_block")?:""
        noteGuid = intent?.getStringExtra("note_guid")?:""

        webView = findViewById(R.id.wv_paywall)
        spaceView = findViewById(R.id.v_space)

        spaceView?.setOnClickListener(FinishOnClickListener(this))

        // JavaScript is enabled and the bridge added before loadUrl, so the page can call back as
        // soon as it runs.
        webView?.apply{
            settings?.javaScriptEnabled = true
            addJavascriptInterface(PaywallBridge(this@SuperNotePaywallActivity), javascriptInterfaceName)
            loadUrl(paywallUrl)
        }

        // 展示打点
        trackShowEvents()
    }

    /**
     * The upgrade alert is logged only when stored info exists and its trial status equals the
     * USE_END code. Missing info counts as the trial alert. Errors are swallowed so logging cannot
     * break the screen.
     */
    private fun trackShowEvents(){
        try {
            val paywallInfoStore = PaywallInfoStore.instance.loadInfo()
            // 免费试用已用完时打点升级展示，否则打点试用展示
            if (paywallInfoStore != null && paywallInfoStore.freeTrialStatus == UsageState.USE_END.code) {
                trackBlockEvent("show_upgrade_alert_%s") // 升级展示
            } else {
                trackBlockEvent("show_freetrial_alert_%s") // 试用展示
            }
        } catch (e: Throwable) {
        }
    }

    override fun onFreeTrial() {
        trackBlockEvent("click_freetrial_alert_%s")
        // The result is set before finishing, so the caller sees RESULT_OK once the refresh
        // callback runs. finish is posted to the UI thread.
        PaywallInfoStore.instance.refreshFromServer {
            setResult(Activity.RESULT_OK)
            try {
                runOnUiThread { finish() }
            } catch (e: Throwable) {
            }
        }
    }

    override fun onReady() {
        val paywallInfo = PaywallInfoStore.instance.loadInfo()
        // 通过系统 locale 获取
        val sysLanguage = try {
            // If reading the locale fails, the value falls back to the text of Locale.CHINA.
            resources.configuration.getPrimaryLocale().toString()
        } catch (e: Throwable) {
            Locale.CHINA.toString() // 默认值
        }
        // 中文返回 true，默认是中文
        var zhLanguage = true
        // 优惠码数据
        var freeTrialDiscount: Discount? = null
        var discount: Discount? = null
        try {
            // 免费试用优惠码
            val gson = Gson()
            val configManager = ConfigurationManager.getInstance()
            val config = configManager.getConfig(freeTrialDiscountKey, "")
            if (!TextUtils.isEmpty(config)) {
                freeTrialDiscount = gson.fromJson(config, Discount::class.java)
            }
            // 付费墙优惠码
            val paywallDiscount = configManager.getConfig(paywallDiscountKey, "")
            if (!TextUtils.isEmpty(paywallDiscount)) {
                discount = gson.fromJson(paywallDiscount, Discount::class.java)
            }
            // Evaluated only after both config parses succeed; if either throws, zhLanguage stays
            // true. For example, "en_US" gives false and English text.
            zhLanguage = sysLanguage.contains("zh") //中文使用中文，其他使用英文
        } catch (e: Throwable) {
        }

        // With no stored info this is null, and Gson turns null into the text "null", which is
        // still sent to the page.
        val paywallWebviewSetupInfo = paywallInfo?.let {
            PaywallWebviewSetupInfo(
                it.freeTrialStatus,
                paywallBlockName,
                account.info().serviceLevel.value,
                sysLanguage,
                false,
                getDiscountText(freeTrialDiscount, zhLanguage),
                freeTrialDiscount?.promoCode ?: "", // 免费试用的优惠码
                getDiscountText(discount, zhLanguage),
                discount?.promoCode ?: "", // 付费墙的优惠码
                it.freeTrialPeriod,
                it.paywallData)
        }
        val json = Gson().toJson(paywallWebviewSetupInfo)

        // 执行页面初始化
        runOnUiThread {
            val webView = this.webView
            // The JSON is placed inside a single-quoted string argument, so window.setup receives
            // text rather than an object. Runs on the UI thread because onReady arrives on the
            // bridge thread.
            webView?.loadUrl("javascript:window.setup('$json')")
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Shape of each discount config value: a promo_code plus a text object holding cn and en
     * strings.
     */
    @Keep
    data class Discount constructor(
        @SerializedName("promo_code") val promoCode: String?,
        @SerializedName("text") val text: Text?
    )

    @Keep
    data class Text constructor(
        @SerializedName("cn") val cn: String?,
        @SerializedName("en") val en: String?
    )
}
