/*
 * Shows a free-trial payment screen: a three-column grid of privileges fed by
 * TimeFreeTrialViewModel, and a trial button driven by the payment view model inherited from
 * BaseTimePaymentActivity. onCreate registers the LiveData observers, then builds the views, then
 * loads the features. When the SKU list arrives, the button is enabled only if the selected SKU is
 * a free-trial SKU, and that SKU is written to selectedSku, which in turn calls updatePayType.
 * Tapping the trial button opens TimePaymentDialog with the offer code from the launching intent.
 * On one channel an auto-renewal dialog comes first, and shows, taps and upgrades are each sent
 * through Utils.trackFreeTrialEvent.
 */
package com.obnevio.freetrial.ui

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.Utils
import channel.ChannelUtils
import com.evernote.Evernote
import com.evernote.constants.WebUrls
import com.evernote.ui.WebActivity
import com.obnevio.evertask.R
import com.obnevio.freetrial.viewmodel.TimeFreeTrialViewModel
import com.obnevio.task.mine.setting.TrialInstructionActivity
import com.obnevio.vip.adapter.PrivilegeListAdapter
import com.obnevio.vip.bean.TimeSkuDetail
import com.obnevio.vip.ui.BaseTimePaymentActivity
import com.obnevio.vip.ui.YXAutoRenewalDialog
import com.obnevio.vip.ui.dialog.TimePaymentDialog
import kotlinx.android.synthetic.main.activity_time_free_trial.*
import extensions.getOfferCode

@Keep
class TimeFreeTrialActivity : BaseTimePaymentActivity() {

    /**
     * Created in initPrivilegesList; the features observer uses a safe call, so an emission while
     * this is null does nothing.
     */
    private var privilegeListAdapter: PrivilegeListAdapter? = null

    /**
     * Supplies only the privilege features; SKU and pay-type state live in the inherited
     * viewModel.
     */
    private val freeTrialViewModel by viewModels<TimeFreeTrialViewModel>()

    private fun addObserver() {
        freeTrialViewModel.features.observe(this, Observer {
            privilegeListAdapter?.setPrivileges(it)
        })
        viewModel.skuDetails.observe(this, Observer {
            initPaymentBtn(it)

            // The inner it shadows the SKU list and is a single SKU. firstOrNull yields null when
            // no SKU is flagged, so selectedSku is cleared in that case.
            viewModel.selectedSku.value = it.firstOrNull {
                it.selected
            }
        })
        // The emitted SKU is ignored; updatePayType runs on every change, including a change to
        // null.
        viewModel.selectedSku.observe(this, Observer { skuDetail ->
            viewModel.updatePayType()
        })
    }

    override fun requestForData() {
        viewModel.loadPaymentData(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_time_free_trial
    }

    /**
     * addObserver runs before initView, so the adapter and button are set up before loadFeatures
     * can produce data for them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addObserver()
        initView()
        freeTrialViewModel.loadFeatures()
        Utils.trackFreeTrialEvent {
            category = "payment_freetrial"
            action = "show"
            label = "task_homepage_banner"
            page = "TrialPayment"
            type = "show"
        }
    }

    private fun initView() {
        // Stays disabled until initPaymentBtn sees a selected free-trial SKU.
        btn_free_trial.isEnabled = false
        initQuitFreeTrial()
        initPrivilegesList()
        initListener()
    }

    private fun initQuitFreeTrial() {
        val content = resources.getString(R.string.give_up_the_free_trial)
        val spannableString = SpannableString(content)
        // Underlines the whole text, from index 0 to its length.
        spannableString.setSpan(UnderlineSpan(), 0, content.length, 0)
        btn_quit_free.text = spannableString
    }

    private fun initPrivilegesList() {
        // 每行需要显示三个内容，所以固定大小为3个网格
        val privilegesGridLayoutManager = GridLayoutManager(this@TimeFreeTrialActivity, 3)
        privileges_list.setHasFixedSize(true)
        privileges_list.layoutManager = privilegesGridLayoutManager
        privileges_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                childView: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // 判断是否是最后一行，如果是，列表底部增加间隔
                val spanCount = privilegesGridLayoutManager.spanCount
                // Can return RecyclerView.NO_POSITION (-1) while a child is being removed. Then
                // -1/3 == 0, so that child is counted in the first row.
                val position = parent.getChildAdapterPosition(childView)
                val itemCount = state.itemCount
                // The last row is the row of the last item: with 7 items and 3 spans only position
                // 6 gives 6/3 == (7-1)/3 == 2 and gets the bottom gap.
                val isLastLine = position / spanCount == (itemCount - 1) / spanCount
                val offsetBottom = if (isLastLine)
                    resources.getDimensionPixelSize(R.dimen.ui_10_dp) else 0
                // Every item gets a 20dp top gap; only items in the last row also get the 10dp
                // bottom gap.
                outRect.set(0,
                    resources.getDimensionPixelSize(R.dimen.ui_20_dp),
                    0, offsetBottom)
            }
        })
        // The null check keeps an existing adapter instead of replacing it.
        if (privilegeListAdapter == null) {
            privilegeListAdapter =
                PrivilegeListAdapter(this@TimeFreeTrialActivity)
        }
        privileges_list.adapter = privilegeListAdapter
    }

    private fun initPaymentBtn(skuDetails: List<TimeSkuDetail>) {
        val selectedSku = skuDetails.find {
            it.selected
        }
        // Uses the same first selected match as the skuDetails observer. Example: the selected SKU
        // is not a trial SKU, so the result is false; with no selected SKU the elvis also gives
        // false.
        btn_free_trial.isEnabled = selectedSku?.isFreeTrialSku() ?: false
    }

    private fun initListener() {
        iv_close.setOnClickListener {
            // finish does not stop this lambda, so the tracking call after it still runs.
            finish()
            Utils.trackFreeTrialEvent {
                category = "payment_freetrial"
                action = "click_return"
                label = "task_homepage_banner"
                page = "TrialPayment"
                type = "click"
            }
        }
        btn_quit_free.setOnClickListener {
            finish()
            Utils.trackFreeTrialEvent {
                category = "payment_freetrial"
                action = "click_forgive"
                label = "task_homepage_banner"
                page = "TrialPayment"
                type = "click"
            }
        }
        btn_privacy.setOnClickListener {
            // account comes from the base activity; its webPrefixUrl is the base for the privacy
            // link here and for the terms link below.
            val myAccount = account.info()
            startActivity(
                WebActivity.createBasicIntent(this@TimeFreeTrialActivity,
                Uri.parse(WebUrls.getPrivacyUrl(myAccount.webPrefixUrl)))
            )
        }
        btn_serve.setOnClickListener {
            val myAccount = account.info()
            startActivity(
                WebActivity.createBasicIntent(this@TimeFreeTrialActivity,
                    Uri.parse(WebUrls.getTermsUrl(myAccount.webPrefixUrl)))
            )
        }
        btn_trial_instruction.setOnClickListener {
            startActivity(Intent(this, TrialInstructionActivity::class.java))
        }
        btn_free_trial.setOnClickListener {
            val channel = ChannelUtils.getChannel(Evernote.getAppContext(), "No_Channel")
            // Only the "huawei-cn-task" channel shows YXAutoRenewalDialog first, which is given
            // goFreeTrail as its callback; every other channel, including the "No_Channel" value
            // passed to getChannel, goes straight to goFreeTrail.
            if (channel == "huawei-cn-task") {
                YXAutoRenewalDialog(this@TimeFreeTrialActivity) {
                    goFreeTrail()
                }.show()
            } else {
                goFreeTrail()
            }
        }
    }

    private fun goFreeTrail() {
        // The SKU code comes from the launching intent through the getOfferCode extension, not
        // from the selected SKU.
        val skuCode = intent.getOfferCode()
        TimePaymentDialog.show(this, this, skuCode)
        // The upgrade click is tracked after the dialog is asked to show, whatever the outcome of
        // the payment.
        Utils.trackFreeTrialEvent {
            category = "payment_freetrial"
            action = "click_upgrade"
            label = "task_homepage_banner"
            page = "TrialPayment"
            type = "click"
        }
    }

    /**
     * Returns true unconditionally, for the base activity's isPinLockable hook.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    companion object

}
