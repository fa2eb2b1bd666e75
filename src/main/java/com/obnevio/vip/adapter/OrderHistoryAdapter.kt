/*
 * Renders paged order history rows. Each bound item fills the name, creation time, order number,
 * price and payment type into the row's text views. Rows come from PagingDataAdapter. The diff
 * callback treats items with the same orderNumber as the same order, and compares them with equals
 * to decide whether a matched row needs rebinding.
 */
package com.obnevio.vip.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import com.obnevio.vip.bean.OrderHistoryInfo
import payment.PayTypeFormatter
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderHistoryAdapter :
    PagingDataAdapter<OrderHistoryInfo, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    /**
     * The price always has two decimals; chargedPrice is divided by 100 first, so 1999 shows as
     * 19.99 and 5 shows as 0.05.
     */
    private val decimalFormat = DecimalFormat("0.00")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as OrderViewHolder
        val orderHistoryInfo = getItem(position)
        // getItem can return null for a placeholder that has not loaded yet; in that case none of
        // the row's views are updated.
        orderHistoryInfo?.let {
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.name).text = it.name
            // createdTime is read as epoch milliseconds, and a new formatter is built on each bind
            // using the device's default locale.
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.order_date).text =
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                ).format(Date(it.createdTime))
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.order_number).text = it.orderNumber
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.total_price).text =
                viewHolder.itemView.context.getString(
                    R.string.order_history_price,
                    decimalFormat.format(java.lang.Float.valueOf(it.chargedPrice * 1.0f / 100))
                )
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.pay_way).text =
                PayTypeFormatter.format(it.payTypeDisplay)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return OrderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.rcv_order_history_list_item, parent, false)
        )
    }

    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<OrderHistoryInfo> =
            object : DiffUtil.ItemCallback<OrderHistoryInfo>() {
                override fun areContentsTheSame(
                    oldItem: OrderHistoryInfo,
                    newItem: OrderHistoryInfo
                ): Boolean {
                    return oldItem == newItem
                }

                override fun areItemsTheSame(
                    oldItem: OrderHistoryInfo,
                    newItem: OrderHistoryInfo
                ): Boolean {
                    return oldItem.orderNumber == newItem.orderNumber
                }
            }
    }
}
