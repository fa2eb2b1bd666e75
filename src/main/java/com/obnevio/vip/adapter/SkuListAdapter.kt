/*
 * Shows purchasable SKUs as selectable cards in a RecyclerView and reports taps to a
 * SkuSelectListener. Callers push in the SKU list, per-SKU discount badges and selection marks
 * through setters, and each setter rebinds every card. Selection is stored by changing the detail
 * objects themselves. Binding follows one of two paths. Free-trial SKUs show a trial label, the
 * trial length and the price after the trial. Other SKUs take their badge, yearly and monthly
 * prices and description from the incentive for the fixed ALI_PAY channel, falling back to the
 * detail's own prices.
 */
package com.obnevio.vip.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.ChinaNetworkUtil
import com.obnevio.evertask.R
import com.obnevio.vip.bean.SkuDiscountBadge
import com.obnevio.vip.bean.TimeSkuDetail
import sku.isYearTerm
import java.util.Locale
import app.privilege.PayChannel

internal class SkuListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the cards; setSkuDetails replaces its contents, and its elements are the
     * same objects that setSelectedSku and setOldSelectedSku change.
     */
    private val skuDetailList = ArrayList<TimeSkuDetail>()
    /**
     * Badges keyed by SKU code; binding reads them only when the incentive gives no promotion name
     * for the payment channel.
     */
    private val discountBadges = HashMap<String, SkuDiscountBadge>()
    private var listener: SkuSelectListener? = null
    /**
     * Never reassigned, so every incentive lookup during binding uses ALI_PAY.
     */
    private val paymentWay: PayChannel = PayChannel.ALI_PAY

    init {
        skuDetailList.clear()
        discountBadges.clear()
        val detail = TimeSkuDetail()
        detail.defaultSelected = false
        detail.selected = false
        detail.term = "ANNANLY"
        detail.isRecurring = true
    }

    // 通知监听者选中的 sku
    fun onSkuClicked(position: Int, detail: TimeSkuDetail) {
        // Sends the position plus flags derived from the tapped detail, so the listener need not
        // look the SKU up; nothing is sent without a listener. This method does not change which
        // card is marked selected.
        listener?.onSkuSelected(
            position,
            detail.isRecurring,
            detail.term.isYearTerm(),
            detail.isFreeTrialSku()
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSkuDetails(skuDetails: List<TimeSkuDetail>) {
        // The given list is copied into the adapter's own list, so later changes to the caller's
        // list do not reach the cards until this is called again.
        skuDetailList.clear()
        skuDetailList.addAll(skuDetails)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        //卡片的数量使用 列表中的 sku 数量
        return skuDetailList.size
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setDiscountBadges(badges: Map<String, SkuDiscountBadge>?) {
        // A null map keeps the previous badges; an empty map clears them.
        if (badges == null) {
            return
        }
        discountBadges.clear()
        discountBadges.putAll(badges)
        notifyDataSetChanged()
    }


    /** Marks [sku] as the selected card. */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedSku(sku: TimeSkuDetail?) {
        for (detail in skuDetailList) {
            // Matching uses equals, so a null or absent sku leaves every card unselected, and
            // details equal to sku all become selected.
            detail.selected = detail == sku
        }
        notifyDataSetChanged()
    }

    /** Marks [sku] as the card that was selected before, which is shown as the default one. */
    @SuppressLint("NotifyDataSetChanged")
    fun setOldSelectedSku(sku: TimeSkuDetail?) {
        for (detail in skuDetailList) {
            // Same matching rule as setSelectedSku, applied to defaultSelected.
            detail.defaultSelected = detail == sku
        }
        notifyDataSetChanged()
    }

    fun setSkuSelectListener(listener: SkuSelectListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates SkuViewHolder.
        val skuViewHolder = holder as SkuViewHolder
        val detail: TimeSkuDetail = skuDetailList[position]
        // Free-trial cards are fully bound here and return early, so none of the incentive, badge
        // or bonus logic below applies to them.
        if (detail.isFreeTrialSku()) { // 免费试用 特殊处理
            val isAnnual = detail.term.isYearTerm()
            skuViewHolder.discountTv.visibility = View.VISIBLE
            skuViewHolder.discountTv.text = context.getString(R.string.free_trial_limited)
            skuViewHolder.priceMonthTv.visibility = View.VISIBLE
            // The monthly slot shows the trial length instead of a price, so the per-month unit is
            // hidden.
            skuViewHolder.priceMonthUnitTv.visibility = View.GONE
            skuViewHolder.priceMonthTv.text =
                context.getString(R.string.free_trial_day, detail.freeTrialDays)
            if (detail.selected) {
                skuViewHolder.selectIcon.visibility = View.VISIBLE
                skuViewHolder.itemContainer.setBackgroundResource(R.drawable.bg_sku_card_selected)
            } else {
                skuViewHolder.selectIcon.visibility = View.GONE
                skuViewHolder.itemContainer.setBackgroundResource(R.drawable.bg_sku_card_unselect)
            }
            skuViewHolder.descriptionTv.text =
                context.getString(if (isAnnual) R.string.recurring_annual else R.string.recurring_monthly)
            skuViewHolder.descriptionTv.paint.typeface = Typeface.DEFAULT
            skuViewHolder.originPriceYearTv.visibility = View.GONE
            // Only annual trials show the price charged after the trial; monthly trials hide the
            // yearly line.
            if (isAnnual) {
                skuViewHolder.priceYearTv.visibility = View.VISIBLE
                skuViewHolder.priceYearTv.text =
                    context.getString(R.string.after_free_price, detail.price)
            } else {
                skuViewHolder.priceYearTv.visibility = View.GONE
            }
            skuViewHolder.itemView.setOnClickListener(
                SkuItemClickListener(
                    this, position, detail
                )
            )
            return
        }

        // Incentive model for the fixed channel; when null, an annual card's monthly price falls
        // back to priceAsMonthlyAmount and no bonus text is used.
        val iap = detail.incentive?.findIncentiveModelByPaymentWay(paymentWay)
        val isAnnual = detail.term.isYearTerm()
        val promotionName = detail.incentive?.getPromotionName(paymentWay)
        // Badge order: a promotion name from the incentive wins. Otherwise the badge for the SKU
        // code shows in Chinese or English by device locale, and the badge is hidden when neither
        // gives text. Every branch sets visibility because a recycled holder keeps its previous
        // state.
        if (promotionName.isNullOrEmpty()) {
            val skuCode = detail.skuCode
            if (!skuCode.isNullOrEmpty() && discountBadges.containsKey(skuCode)) {
                val discountBadge = discountBadges[skuCode]
                if (discountBadge?.discountText != null) {
                    val resources = context.resources
                    val local: Locale = resources.configuration.locale
                    val isDiscountTextZh = ChinaNetworkUtil.isChineseLocale(local)
                    val discountText =
                        if (isDiscountTextZh) discountBadge.discountText?.zh else discountBadge.discountText?.en
                    if (!discountText.isNullOrEmpty()) {
                        skuViewHolder.discountTv.text = discountText
                        skuViewHolder.discountTv.visibility = View.VISIBLE
                    } else {
                        skuViewHolder.discountTv.visibility = View.GONE
                    }
                } else {
                    skuViewHolder.discountTv.visibility = View.GONE
                }
            } else {
                skuViewHolder.discountTv.visibility = View.GONE
            }
        } else {
            skuViewHolder.discountTv.visibility = View.VISIBLE
            skuViewHolder.discountTv.text = promotionName
        }
        if (detail.selected) {
            skuViewHolder.selectIcon.visibility = View.VISIBLE
            skuViewHolder.itemContainer.setBackgroundResource(R.drawable.bg_sku_card_selected)
        } else {
            skuViewHolder.selectIcon.visibility = View.GONE
            skuViewHolder.itemContainer.setBackgroundResource(R.drawable.bg_sku_card_unselect)
        }
        // A null or empty discounted price means no struck-through original price is shown.
        val discountedPrice = detail.incentive?.getDiscountedPrice(iap)
        val discountedPriceAsMonthly: String?
        var originPrice: String? = null
        // Example: for an annual SKU with discountedPrice "¥99" and a non-null iap, the yearly
        // line reads "¥99" plus the per-year suffix, detail.price appears struck through beside
        // it, and the monthly line shows getDiscountedPriceAsMonthly. A monthly SKU leaves
        // originPrice null and puts price on the monthly line.
        if (isAnnual) {
            val priceAsMonthly: String?
            if (!discountedPrice.isNullOrEmpty()) {
                priceAsMonthly = if (iap != null) {
                    detail.incentive?.getDiscountedPriceAsMonthly(iap)
                } else {
                    detail.priceAsMonthlyAmount
                }
            } else {
                priceAsMonthly = detail.priceAsMonthlyAmount
            }
            discountedPriceAsMonthly = priceAsMonthly
            originPrice = detail.price
        } else {
            discountedPriceAsMonthly = detail.price
        }
        // For a monthly SKU with a discount, originPrice is null, so the struck-through view is
        // visible but empty.
        if (!discountedPrice.isNullOrEmpty()) {
            skuViewHolder.priceYearTv.visibility = View.VISIBLE
            skuViewHolder.originPriceYearTv.visibility = View.VISIBLE
            skuViewHolder.priceYearTv.text = discountedPrice + context.getString(R.string.suffix_per_year)
            skuViewHolder.originPriceYearTv.text = originPrice ?: ""
            // Strike-through is added to the existing paint flags, which are kept.
            skuViewHolder.originPriceYearTv.paint.flags =
                skuViewHolder.originPriceYearTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            // Without a discount, an annual SKU shows its full price per year and a monthly SKU
            // hides the yearly line.
            skuViewHolder.originPriceYearTv.visibility = View.GONE
            if (!originPrice.isNullOrEmpty()) {
                skuViewHolder.priceYearTv.visibility = View.VISIBLE
                skuViewHolder.priceYearTv.text = originPrice +
                    context.getString(R.string.suffix_per_year)
            } else {
                skuViewHolder.priceYearTv.visibility = View.GONE
            }
        }
        if (!discountedPriceAsMonthly.isNullOrEmpty()) {
            skuViewHolder.priceMonthTv.visibility = View.VISIBLE
            skuViewHolder.priceMonthUnitTv.visibility = View.VISIBLE
            skuViewHolder.priceMonthTv.text = discountedPriceAsMonthly
            skuViewHolder.priceMonthUnitTv.text = context.getString(R.string.suffix_per_month)
        } else {
            skuViewHolder.priceMonthTv.visibility = View.GONE
            skuViewHolder.priceMonthUnitTv.visibility = View.GONE
        }
        // Bonus text is used only when there is an incentive model and isIncentiveTypeBonus
        // reports it as a bonus.
        val bonus = if (iap != null && detail.incentive?.isIncentiveTypeBonus(iap) == true) {
            detail.incentive?.getBonus(paymentWay)
        } else {
            null
        }
        // Description order: recurring SKUs always show the recurring annual or monthly text.
        // Non-recurring SKUs show the bonus as legacy-mode HTML when present, otherwise the
        // twelve-month or one-month payment text.
        val description: CharSequence = if (detail.isRecurring) {
            context.getString(if (isAnnual) R.string.recurring_annual else R.string.recurring_monthly)
        } else if (!bonus.isNullOrEmpty()) {
            Html.fromHtml(bonus, Html.FROM_HTML_MODE_LEGACY)
        } else {
            context.getString(if (isAnnual) R.string.yx_payment_twelve_month else R.string.yx_payment_one_month)
        }
        skuViewHolder.descriptionTv.text = description
        // Bold here and DEFAULT in the trial branch; both are set explicitly because a holder can
        // be recycled between the two kinds of card.
        skuViewHolder.descriptionTv.paint.typeface = Typeface.DEFAULT_BOLD
        skuViewHolder.itemView.setOnClickListener(
            SkuCardClickListener(
                this, position, detail
            )
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_sku_card, parent, false)
        return SkuViewHolder(view)
    }

    /**
     * Looks up each child view once at inflation, so binding reuses these references instead of
     * searching the view tree each time.
     */
    open class SkuViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val itemContainer: ConstraintLayout = view.findViewById(R.id.item_sku_container)
        val discountTv: TextView = view.findViewById(R.id.item_sku_discount)
        val descriptionTv: TextView = view.findViewById(R.id.item_sku_description)
        val priceMonthTv: TextView = view.findViewById(R.id.item_sku_price_month)
        val priceMonthUnitTv: TextView = view.findViewById(R.id.item_sku_price_month_unit)
        val priceYearTv: TextView = view.findViewById(R.id.item_sku_price_year)
        val originPriceYearTv: TextView = view.findViewById(R.id.item_sku_origin_price_year)
        val selectIcon: ImageView = view.findViewById(R.id.item_sku_select)
    }

    /**
     * The position passed in is the one the card was bound with, captured by the click listener
     * when the card was bound.
     */
    interface SkuSelectListener {
        //注意：选中的 sku 是否 recurring、是否是年包、是否是免费试用
        fun onSkuSelected(
            position: Int,
            recurring: Boolean, // 自动续费，包括订阅的月包和年包
            annualTerm: Boolean, //年包，包括订阅的，和非订阅的年包，通过recurring 区分类型
            freeTrial: Boolean // 免费试用的 sku
        )
    }
}
