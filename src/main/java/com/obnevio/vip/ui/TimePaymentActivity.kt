/*
 * Runs a premium payment screen: an auto-advancing banner pager with a page indicator, a
 * three-column privileges grid, a horizontal plan list, and a price description whose terms
 * phrases become tappable links. onCreate attaches the adapters and decorations first and then
 * observes the view model's LiveData, so banners, pay types and plan details flow from observers
 * into adapters that already exist. Choosing a plan writes viewModel.selectedSku, and its observer
 * refreshes the recurring checkbox, the adapter's selection and the description through
 * updatePriceDescription, buildPriceDescription and setupPriceTerms. The banner runnable reposts
 * itself on the pager every 3000 ms; onCreate removes it before posting it, and onDestroy removes
 * it again.
 */
package com.obnevio.vip.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.utils.ThemeUtils
import com.obnevio.vip.adapter.BannerListAdapter
import com.obnevio.vip.adapter.PrivilegeListAdapter
import com.obnevio.vip.adapter.SkuListAdapter
import com.obnevio.vip.ui.dialog.TimePaymentDialog
import com.obnevio.vip.ui.view.AdFrameLayout
import com.zhpan.indicator.IndicatorView

import channel.ChannelUtils
import logging.Logger2
import app.auth.ServiceLevel
import sku.isYearTerm
import app.util2.Utils

import java.text.DecimalFormat

class TimePaymentActivity : BaseTimePaymentActivity() {
    private var bannerAdapter: BannerListAdapter? = null
    /**
     * Moves the banner pager one page per run unless the user is touching its container, then
     * reposts itself after 3000 ms. The same instance is posted every time, so a single
     * removeCallbacks(bannerRunnable) call stops the loop.
     */
    private val bannerRunnable: Runnable = object : Runnable {
        override fun run() {
            // Returning here skips the repost at the bottom, so the loop ends for good when the
            // pager is missing or there are fewer than two banners.
            if (findViewById<View?>(R.id.banner_view_pager2) == null
                || (viewModel.banners.value?.size ?: 0) <= 1) {
                return
            }
            if (!findViewById<AdFrameLayout>(R.id.banner_view_pager2_container).userTouched) {
                findViewById<ViewPager2>(R.id.banner_view_pager2).let{
                    val bannerPageSize = viewModel.banners.value?.size ?: 0
                    // Wraps back to the start. With 3 banners and currentItem 2, (2 + 1) % 3 = 0.
                    // The return above guarantees at least two banners by this point.
                    val nextPosition = (it.currentItem+1) % bannerPageSize
                    // The jump back to page 0 is not animated, so the pager does not visibly
                    // scroll backwards across every page; every other step animates.
                    if(bannerPageSize > 0 && nextPosition == 0) {
                        it.setCurrentItem(nextPosition, false)
                    } else {
                        it.setCurrentItem(nextPosition, true)
                    }
                }
            }

            // Reposts even while the user is touching the banner, so auto-advance picks up again
            // on a later tick once userTouched is false.
            findViewById<ViewPager2>(R.id.banner_view_pager2).postDelayed(this, 3000)
        }
    }
    private var privilegesAdapter: PrivilegeListAdapter? = null
    private var skuAdapter: SkuListAdapter? = null

    /** Number of banners last published to the banner pager. */
    var bannerCount = 0

    fun getBannerAdapter(): BannerListAdapter? = bannerAdapter

    /** The banner auto-switch task; always the same instance, so removeCallbacks can cancel it. */
    fun getBannerRunnable(): Runnable = bannerRunnable

    fun getPrivilegesAdapter(): PrivilegeListAdapter? = privilegesAdapter

    internal fun getSkuAdapter(): SkuListAdapter? = skuAdapter

    /**
     * Logs one analytics event for the chosen plan and then always opens the payment dialog.
     * Free-trial plans use the free-trial tracker; all other plans pick one of four event names
     * from the recurring and yearly flags.
     */
    private fun onUpgradeClick() {
        if (viewModel.selectedSku.value?.isFreeTrialSku() == true) {
            Utils.trackFreeTrialEvent {
                category = "payment_freetrial"
                action = "auto_renewal"
                label = "notesx"
            }
        } else {
            // A missing selection counts as non-recurring.
            val isRecurring = viewModel.selectedSku.value?.isRecurring ?: false
            val isYearSku = viewModel.selectedSku.value?.term.isYearTerm()
            // For example, a recurring yearly plan logs the year auto-renew event, and a one-off
            // monthly plan falls through to the month single event.
            val pointEvent = if (isRecurring && isYearSku) {
                "click_upgrade_premium_year_auto_renew"
            } else if (isRecurring && !isYearSku) {
                "click_upgrade_premium_month_auto_renew"
            } else if (!isRecurring && isYearSku) {
                "click_upgrade_premium_year_single"
            } else{
                "click_upgrade_premium_month_single"
            }
            //点击升级事件埋点
            Tracker.trackEvent(
                "payment",
                pointEvent,
                offerCode ?: " ",
                null
            )
        }
        // offerCode is passed to the dialog as it is and may be null; only the tracking call above
        // replaces null with a single space.
        TimePaymentDialog.show(this, this, offerCode)
    }

    /**
     * A plan list that is loaded but empty hides the description. A null list, meaning nothing has
     * loaded yet, takes the else branch and shows it. The plain text set here is replaced straight
     * away by the linked version from setupPriceTerms.
     */
    internal fun updatePriceDescription() {
        if(viewModel.skuDetails.value?.isEmpty() == true) {
            findViewById<TextView>(R.id.price_description_text).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.price_description_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.price_description_text).text = buildPriceDescription()
            setupPriceTerms()
        }
    }

    /**
     * 构建价格说明文本
     * 根据当前选中的SKU类型（按年/按月）和是否续约，返回相应的价格说明
     */
    private fun buildPriceDescription(): String {
        // Besides returning the text, this also toggles the auto-renewal label and changes the
        // description's text size: 10sp for recurring plans, 11dip otherwise. Callers therefore
        // change two views even when they only want the string. No selection is handled the same
        // way as a non-recurring plan.
        val priceDescription = viewModel.selectedSku.value?.let { skuDetail ->
            if (skuDetail.isRecurring) {
                findViewById<TextView>(R.id.price_description_text_auto_renewal).visibility = View.VISIBLE
                findViewById<TextView>(R.id.price_description_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,10f
                )
                // Removes the yuan sign and rounds to a whole number, so "¥25.00" becomes 25.0 and
                // then "25". A price that fails to parse is kept as the stripped string.
                val formattedNumber = (viewModel.selectedSku.value?.price ?: "").replace("¥", "").let { price ->
                    try {
                        DecimalFormat("#0").format(price.toDouble()).toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        price
                    }
                }
                // The rounded price goes into either the yearly or the monthly recurring template.
                if (skuDetail.term.isYearTerm()) {
                    getString(R.string.time_price_description_recurring_huawei_year,formattedNumber)
                } else {
                    getString(R.string.time_price_description_recurring_huawei_month,formattedNumber)
                }
            } else {
                findViewById<TextView>(R.id.price_description_text_auto_renewal).visibility = View.GONE
                findViewById<TextView>(R.id.price_description_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,11f
                )
                getString(R.string.time_price_description)
            }
        } ?: run {
            findViewById<TextView>(R.id.price_description_text_auto_renewal).visibility = View.GONE
            findViewById<TextView>(R.id.price_description_text).setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,11f
            )
            getString(R.string.time_price_description)
        }
        return priceDescription
    }

    /**
     * Opens SubscriptionInstructionsActivity with the selected plan's recurring flag, year flag
     * and raw price; with no selection the price is an empty string. These extra key strings are
     * what the receiving activity must look up.
     */
    private fun launchRenewal() {
        val isRecurring = viewModel.selectedSku.value?.isRecurring ?: false
        val isYearSku = viewModel.selectedSku.value?.term.isYearTerm()
        val price = viewModel.selectedSku.value?.price ?: ""
        val intent = Intent(this, SubscriptionInstructionsActivity::class.java)
        intent.putExtra("extra_is_recurring", isRecurring)
        intent.putExtra("extra_is_year_sku", isYearSku)
        intent.putExtra("extra_price", price)
        startActivity(intent)
    }

    /**
     * Rebuilds the description, finds the commercial-terms and auto-renewal phrases inside it, and
     * turns each into a green link with no underline. A phrase that is absent from the current
     * text (indexOf returns -1) stays plain. Any failure while adding spans is logged, and the
     * text set earlier by updatePriceDescription stays in place.
     */
    private fun setupPriceTerms() {
        val priceDescription = buildPriceDescription()
        val commercialTerms = getString(R.string.time_price_description_commercial_terms)
        val autoRenewalTerms = getString(R.string.time_price_description_auto_renewal_terms)

        val spannableText  = SpannableStringBuilder(priceDescription)

        // Opens the commercial terms page in a browser. If no app can handle the VIEW intent,
        // runCatching logs the failure instead of crashing.
        val privacyPolicyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                runCatching {
                    startActivity(
                        Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.vendor.example/legal/commercial_terms.php")
                        ))
                }.onFailure {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "open commercial terms error: $it")
                    }
                }
            }

            // Overrides the default link look: the colour becomes the green resource and the
            // underline that ClickableSpan draws is removed.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@TimePaymentActivity, R.color.new_evernote_green)
                ds.isUnderlineText = false
            }
        }

        // Opens the subscription instructions screen for the current plan; failures are logged,
        // not thrown.
        val autoRenewalClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                runCatching {
                    launchRenewal()
                }.onFailure {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "launchRenewal error:$it")
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@TimePaymentActivity, R.color.new_evernote_green)
                ds.isUnderlineText = false
            }
        }
        runCatching {
            val privacyIndex = spannableText .indexOf(commercialTerms)
            val renewalIndex = spannableText .indexOf(autoRenewalTerms)

            if (privacyIndex > -1) {
                spannableText .setSpan(privacyPolicyClick, privacyIndex,
                    privacyIndex + commercialTerms.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (renewalIndex > -1) {
                spannableText .setSpan(autoRenewalClick, renewalIndex,
                    renewalIndex + autoRenewalTerms.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The size of the auto-renewal phrase depends on the distribution channel. On the
                // one matched channel, recurring plans get size_14_sp and other plans get
                // size_10_sp; every other channel gets size_11_sp. Despite its name, color holds a
                // pixel size.
                val color = if(ChannelUtils.getChannel(Evernote.getAppContext(), "No_Channel") == "huawei-cn-task") {
                    viewModel.selectedSku.value?.let {
                        if(it.isRecurring) {
                            resources.getDimensionPixelSize(R.dimen.size_14_sp)
                        } else {
                            resources.getDimensionPixelSize(R.dimen.size_10_sp)
                        }
                    } ?: resources.getDimensionPixelSize(R.dimen.size_10_sp)
                } else {
                    resources.getDimensionPixelSize(R.dimen.size_11_sp)
                }
                // getDimensionPixelSize already converts the sp dimension to pixels, which is the
                // unit AbsoluteSizeSpan's one-argument constructor expects.
                spannableText .setSpan(
                    AbsoluteSizeSpan(color), renewalIndex,
                    renewalIndex + autoRenewalTerms.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            findViewById<TextView>(R.id.price_description_text).apply {
                text = spannableText
                // ClickableSpan.onClick only fires when the TextView has LinkMovementMethod;
                // without it the links draw but do nothing on tap.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "updatePrivacyTips error:$it")
            }
        }

        findViewById<CheckBox>(R.id.sku_recurring_checkbox).apply {
            // The checkbox appears only under the conditions in shouldShowRecurringCheckbox.
            visibility = if (shouldShowRecurringCheckbox()) View.VISIBLE else View.GONE
        }
        // Setting the listener replaces any earlier one, so repeated calls never stack listeners.
        // Every toggle writes its state into recurringChecked.
        findViewById<CheckBox>(R.id.sku_recurring_checkbox).setOnCheckedChangeListener{ _, isChecked ->
            viewModel.recurringChecked.value = isChecked
        }
    }

    /**
     * True only for a basic-level account whose selected plan is recurring; with no selection the
     * second check is false.
     */
    private fun shouldShowRecurringCheckbox(): Boolean {
        return AppComponents.accountManager().account.info().getWorkspace() == ServiceLevel.BASIC &&
                viewModel.selectedSku.value?.isRecurring == true
    }

    /**
     * With 0 or 1 banners the indicator is hidden, matching the runnable, which does not cycle
     * that few pages. Safe calls allow for a layout without the indicator.
     */
    private fun updateBannerIndicator(itemCount:Int) {
        if(itemCount<=1) {
            findViewById<IndicatorView>(R.id.banner_indicator_view)?.apply {
                visibility = View.GONE
            }
        } else {
            findViewById<IndicatorView>(R.id.banner_indicator_view)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<IndicatorView>(R.id.banner_indicator_view)?.setPageSize(itemCount)
        }
    }

    /**
     * The toolbar's back arrow closes the screen.
     */
    override fun initToolbar() {
        super.initToolbar()
        findViewById<Toolbar>(R.id.toolbar_task_payment).setNavigationOnClickListener { finish() }
    }

    /**
     * The action bar home icon also closes the screen, after the base handling runs.
     */
    override fun onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked()
        finish()
    }


    /**
     * Adapters and views are set up before any observe call, so the first LiveData value has an
     * adapter ready to receive it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        if (bannerAdapter == null) {
            bannerAdapter = BannerListAdapter(this)
        }
        findViewById<ViewPager2>(R.id.banner_view_pager2)?.adapter = bannerAdapter
        // 配置指示器
        val pageSize = bannerAdapter?.bannerCount ?: 0
        // At this point the adapter has no banner data yet; the banners observer sets the real
        // count later.
        updateBannerIndicator(pageSize)
        findViewById<com.zhpan.indicator.IndicatorView>(R.id.banner_indicator_view)?.apply {
            // The inactive page colour is a fixed grey, and the active colour depends on dark
            // mode.
            setSliderColor(Color.parseColor("#d8d8d8"), Color.parseColor(if(ThemeUtils.isDarkMode()) "#A0A0BE" else "#00b548"))
            setSliderWidth(
                DimensionUtil.dpToPx(context,4f).toFloat(),
                DimensionUtil.dpToPx(context,12f).toFloat(),
            )
            setSliderHeight(DimensionUtil.dpToPx(context,4f).toFloat())
            setSlideMode(4)
            setIndicatorStyle(4)
            setPageSize(pageSize)
            // Applies the colours, sizes and page count set above to the indicator.
            notifyDataChanged()
        }
        findViewById<com.obnevio.vip.ui.view.AdFrameLayout>(R.id.banner_view_pager2_container)?.setOnUserTouchListener(object : app.listener.ChangeListener {
            override fun onStateChanged(state: Boolean) {
            //手势监听用户是否在操作ViewPager2
            }
        })
        findViewById<ViewPager2>(R.id.banner_view_pager2)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Converts the pager position into an indicator page, e.g. position 5 with 3
                // banners becomes page 2.
                findViewById<IndicatorView>(R.id.banner_indicator_view)?.onPageScrolled(position % (bannerAdapter?.bannerCount ?: 0), positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val realPosition = position % (bannerAdapter?.bannerCount ?: 0)
                findViewById<IndicatorView>(R.id.banner_indicator_view)?.onPageSelected(realPosition)
            }
        })
        findViewById<ViewPager2>(R.id.banner_view_pager2)?.apply {
            // Removing any pending copy before posting ensures only one banner loop is queued.
            removeCallbacks(bannerRunnable)
            postDelayed(bannerRunnable, 3000)
        }

        // Three columns; the decoration below uses spanCount from this layout manager to find the
        // last row.
        val layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.privileges_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.privileges_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.privileges_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val spanCount = layoutManager.spanCount
                val position = parent.getChildAdapterPosition(view)
                val totalItemCount = state.itemCount
                // Integer division decides the last row. With 7 items and 3 columns, position 6
                // gives 6/3 = 2, which equals (7-1)/3 = 2, so only it gets the bottom margin.
                val isLastRow = position / spanCount == (totalItemCount - 1) / spanCount
                val bottomMargin = if (isLastRow) resources.getDimensionPixelSize(R.dimen.ui_10_dp) else 0
                // Every cell gets ui_20_dp of top spacing; only cells in the last row also get
                // bottom spacing.
                outRect.set(0, resources.getDimensionPixelSize(R.dimen.ui_20_dp), 0, bottomMargin)
            }
        })

        if (privilegesAdapter == null) {
            privilegesAdapter = PrivilegeListAdapter(this)
        }
        findViewById<RecyclerView>(R.id.privileges_list).adapter = privilegesAdapter
        findViewById<TextView>(R.id.more_privileges_btn).setOnClickListener {
        }
        privilegesAdapter?.setOnPrivilegeClickListener(object : PrivilegeListAdapter.OnPrivilegeClickListener {
            override fun onPrivilegeClick(privilege: Int) {
            }
        })
        val skuLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.sku_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.sku_list).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.sku_list).layoutManager = skuLayoutManager

        findViewById<RecyclerView>(R.id.sku_list).addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                val position = parent.getChildAdapterPosition(view)
                val itemCount = state.itemCount
                // Every item gets ui_10_dp on its left. Only the last item also gets it on its
                // right, so the row ends with the same gap it starts with; with 3 items, only
                // position 2 gets the right inset.
                outRect.set(
                    resources.getDimensionPixelSize(R.dimen.ui_10_dp),
                    0,
                    if(itemCount > 0 && position == (itemCount-1)) resources.getDimensionPixelSize(R.dimen.ui_10_dp) else 0,
                    0
                )
            }
        })
        // Unlike the banner and privileges adapters, a new plan adapter is created on every
        // onCreate call.
        skuAdapter = SkuListAdapter(this)
        findViewById<RecyclerView>(R.id.sku_list).adapter = skuAdapter

        // Maps the tapped position to skuDetails. An out-of-range position or an unloaded list
        // sets the selection to null, which gives the default description.
        skuAdapter?.setSkuSelectListener(object : SkuListAdapter.SkuSelectListener {
            override fun onSkuSelected(position: Int, recurring: Boolean, annualTerm: Boolean, freeTrial: Boolean) {
            val skuDetail = viewModel.skuDetails.value?.getOrNull(position)
            // Writing selectedSku also triggers its observer below, which refreshes the checkbox
            // and the adapter's selection.
            viewModel.selectedSku.value = skuDetail
            updatePriceDescription()
            }
        })
        // Runs before any plan is selected, so the first text is the default description, with
        // links wherever its phrases appear.
        setupPriceTerms()
        findViewById<LinearLayout>(R.id.upgrade_now_container).setOnClickListener {
            onUpgradeClick()
        }

        // Each new banner list updates both the adapter and the indicator's visibility and page
        // count.
        viewModel.banners.observe(this) {
            bannerAdapter?.setBanners(it)
            updateBannerIndicator(it.size)
            findViewById<IndicatorView>(R.id.banner_indicator_view)?.setPageSize(it.size)
        }
        viewModel.payTypes.observe(this) {
            privilegesAdapter?.setPrivileges(it)
        }
        // Each new plan list refreshes the adapter and then the description; an empty list hides
        // the description.
        viewModel.skuDetails.observe(this) {
            skuAdapter?.setSkuDetails(it)
            updatePriceDescription()
        }
        // Keeps the checkbox, the highlighted plan and the description in step with the selection,
        // however it was changed.
        viewModel.selectedSku.observe(this) {
            findViewById<CheckBox>(R.id.sku_recurring_checkbox).apply {
                visibility = if (shouldShowRecurringCheckbox()) View.VISIBLE else View.GONE
            }
            skuAdapter?.setSelectedSku(it)
            updatePriceDescription()
        }
        viewModel.oldSelectedSku.observe(this) {
            skuAdapter?.setOldSelectedSku(it)
        }
        // The plan the list marks selected becomes the selected sku, whose pay type follows it.
        viewModel.skuDetails.observe(this, TimePaymentSkuObserver(this))
        // A second observer on selectedSku, separate from the one registered above.
        viewModel.selectedSku.observe(this, TimePaymentSkuSelectedObserver(this))
        // Logs the screen-shown event once per onCreate; a null offerCode is sent as a single
        // space.
        Tracker.trackEvent(
            "payment",
            "show",
            offerCode ?: " ",
            null
        )
    }

    /**
     * Clears every pending message on mHandler, removes the dialog registered under this id, and
     * stops the banner loop before super.onDestroy, while the views can still be found.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        betterRemoveDialog(6827)
        findViewById<ViewPager2>(R.id.banner_view_pager2).removeCallbacks(bannerRunnable)
        super.onDestroy()
    }
    /**
     * The base activity inflates this layout, which must contain every view id looked up in this
     * class.
     */
    override fun getLayoutId(): Int = R.layout.activity_time_payment
    override fun isPinLockable(): Boolean = true

    companion object {
        /** Whether the auto-renewal checkbox applies to the current selection (basic account, recurring sku). */
        @JvmStatic
        internal fun canShowRecurringCheckbox(activity: TimePaymentActivity): Boolean =
            activity.shouldShowRecurringCheckbox()

        /** Logs the upgrade click and opens the payment dialog of [activity]. */
        @JvmStatic
        internal fun onUpgradeClick(activity: TimePaymentActivity) {
            // Lets code elsewhere in the module trigger the private upgrade flow, with its
            // tracking and dialog, without making the method itself public.
            activity.onUpgradeClick()
        }
    }
}
