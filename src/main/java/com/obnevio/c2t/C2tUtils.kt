/*
 * Shows a configurable text link per screen and reports its impressions and clicks. bindView gets
 * a C2tSingleTextBean from the remote config JSON through loadBean and picks the Chinese or
 * English text. It then shows or hides the TextView and sets a click that opens the bean's URL in
 * WebActivity. Show and click events go to Tracker under the page name mapped from the host key.
 * isC2tAllowed and adjustLayoutHeight are standalone helpers.
 */
package com.obnevio.c2t

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import com.evernote.util.LocaleUtils
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.evertask.R
import app.config2.ConfigManager
import org.json.JSONObject

object C2tUtils {

    /**
     * Returns false only for a logged-out, invalidated account. Otherwise it returns true if the
     * current account or any stored account is premium or business, or the current account is in
     * the China region.
     */
    fun isC2tAllowed(): Boolean {
        if (AppComponents.accountManager().account.info().isNotLoggedIn) {
            if (!AppComponents.accountManager().account.isNotInvalidated) {
                return false
            }
        }
        return when {
            AppComponents.accountManager().account.isPremiumOrBusiness -> {
                return true
            }
            AppComponents.accountManager().getAccounts().any { it.isPremiumOrBusiness } -> {
                return true
            }
            AppComponents.accountManager().account.info().isChinaRegion -> {
                return true
            }
            else -> {
                false
            }
        }
    }

    /**
     * 调整layout的高度
     */
    fun adjustLayoutHeight(
        activity: Activity,
        recyclerView: RecyclerView,
        target: RelativeLayout,
        child: TextView,
        policyHeight: Int,
        attachmentHeight: Int
    ) {
        val width = recyclerView.width
        val recyclerViewHeight = recyclerView.height
        child.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredHeight = child.measuredHeight + activity.resources.getDimensionPixelSize(R.dimen.c2t_tv_margin_top) + activity.resources.getDimensionPixelSize(R.dimen.c2t_tv_margin_bottom)
        val scrollRange = recyclerView.computeVerticalScrollRange()
        val verticalExtent = recyclerView.computeVerticalScrollExtent()
        // Without scrolling, the container fills the space left below the list content and the
        // policy and attachment areas: height 1000, extent 600, policy 100 and attachment 50 give
        // 250.
        val targetHeight = if (scrollRange > recyclerViewHeight) {
            measuredHeight // 需要滑动时
        } else {
            recyclerViewHeight - verticalExtent - policyHeight - attachmentHeight
        }
        val layoutParams = target.layoutParams
        // The measured text height plus margins is a floor, so a 120 px text keeps 120 px when the
        // leftover space is 50 or negative.
        layoutParams.height = if (targetHeight > measuredHeight) {
            targetHeight
        } else {
            measuredHeight
        }

        target.layoutParams = layoutParams
    }

    /**
     * 将页面标识转为打点名称
     */
    private fun toTrackingPage(host: String): String {
        // Unknown hosts map to an empty string, so their events are still tracked, with an empty
        // target.
        return when (host) {
            "shareNotebookPage" -> "share_notebook"
            "publicLinkPrivilegePage" -> "sharelink_setting"
            "shareNotePage" -> "share_member"
            else -> ""
        }
    }

    /**
     * 获取显示文本
     */
    fun getDisplayText(bean: C2tSingleTextBean?): String {
        // A null bean or null text gives an empty string.
        return bean?.text?.let {
            if (LocaleUtils.isChinese()) it.cn else it.en
        } ?: ""
    }

    /**
     * 加载bean
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> loadBean(host: String): T? {
        // The config value is a JSON object keyed by host name; an empty value yields null.
        val userWarmReminder = ConfigManager.getInstance().getConfig("eb_profile_c2t", "")
        if (NullSafeStrings.isEmptyText(userWarmReminder)) return null
        try {
            // A missing host key returns null; malformed JSON is caught below and also yields
            // null.
            val getOb = JSONObject(userWarmReminder).optJSONObject(host) ?: return null
            val ob = getOb.toString()
            // 只有ob不为空才进行转换
            if (NullSafeStrings.isEmptyText(ob)) return null
            return Gson().fromJson(ob, C2tSingleTextBean::class.java) as T?
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 绑定view
     * bean 是否有效直接决定view的展示与否
     */
    fun bindView(host: String, view: TextView?, activity: Activity) {
        view ?: return
        val bean: C2tSingleTextBean? = loadBean(host)
        bean ?: return
        // Logged-out users never see the view, even when the config enables it; the text is still
        // set while the view is hidden.
        var isViewShow = bean.isEnable
        if (AppComponents.accountManager().account.info().isNotLoggedIn) {
            isViewShow = false
        }
        view.visibility = if (isViewShow) View.VISIBLE else View.GONE
        if (isViewShow) {
            trackAction(toTrackingPage(host), "show")
        }
        view.text = getDisplayText(bean)
        view.setOnClickListener {
            if (TextUtils.isEmpty(bean.url)) return@setOnClickListener
            // 非正式环境地址转换
            if (AppComponents.features().isStageMode) {
                // The rewritten address is stored back into bean.url, so later clicks reuse it,
                // and a second replace matches nothing.
                bean.url = bean.url.replace("://www", "://stage")
            }

            val intent = WebActivity.createBasicIntent(
                activity,
                Uri.parse(bean.url)
            )
            activity.startActivity(intent)
            trackAction(toTrackingPage(host), "click")
        }
    }

    /**
     * 打点
     */
    @JvmStatic
    fun trackAction(target: String, action: String) {
        // All events from this class pass c2t as the first argument and null as the last.
        Tracker.trackEvent("c2t", target, action, null)
    }
}
