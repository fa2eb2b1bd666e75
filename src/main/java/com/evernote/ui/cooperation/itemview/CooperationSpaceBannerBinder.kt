/*
 * Shows a single-text banner as a RecyclerView row through the MultiType ItemViewBinder:
 * onCreateViewHolder inflates the row, and onBindViewHolder passes the item to the inner holder.
 * The holder fills the text and connects the close icon and the detail label to the optional
 * listener.
 */
package com.evernote.ui.cooperation.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.c2t.C2tUtils
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

class CooperationSpaceBannerBinder(val listener: BannerActionListener?) : ItemViewBinder<C2tSingleTextBean, CooperationSpaceBannerBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, item: C2tSingleTextBean) {
        holder.bind(item)
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull inflater: LayoutInflater, @NonNull parent: ViewGroup): ItemHolder {
        // Inflates from parent.context instead of the inflater it is given, and passes
        // attachToRoot as false so that the RecyclerView adds the row itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.cooperation_space_banner_item, parent, false))
    }

    inner class ItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bind(item: C2tSingleTextBean?) {
            rootView.apply {
                findViewById<ImageView>(R.id.iv_banner_close)
                        .setOnClickListener { listener?.onCloseClick() }
                findViewById<TextView>(R.id.tv_banner_content)
                        .apply { text = C2tUtils.getDisplayText(item) }
                findViewById<TextView>(R.id.tv_banner_detail)
                        .apply {
                            setOnClickListener {
                                // A missing or blank url makes the tap do nothing, so onUrlClick
                                // never receives an empty value; the item!! on the next line
                                // relies on this check.
                                if (item?.url.isNullOrBlank()) return@setOnClickListener
                                listener?.onUrlClick(item!!.url)
                            }
                        }
            }
        }
    }

    interface BannerActionListener {
        fun onCloseClick()
        fun onUrlClick(url: String)
    }
}
