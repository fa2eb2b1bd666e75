/*
 * MultiType binder for promotion rows that inflates the promotion layout and binds each Promotion.
 * It loads the image with Glide and sends image and close-button clicks to the two callbacks given
 * at construction. The binder itself neither opens nor removes anything.
 */
package com.evernote.task.ui.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.Promotion
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

class TaskHomePromotionBinder(
    val onPromotionClick: (Promotion) -> Unit,
    val onPromotionClose: (Promotion) -> Unit,
) : ItemViewBinder<Promotion, TaskHomePromotionBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, promotion: Promotion) {
        holder.bind(promotion)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // Inflates from the parent's context rather than the supplied inflater; attachToRoot false
        // leaves adding the view to RecyclerView.
        return ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_task_home_promotion, parent, false)
        )
    }

    inner class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(promotion: Promotion) {
            view.findViewById<ImageView>(R.id.ad_promotion_image)?.let {
                // Placeholder and error share one drawable, and the image is centre-cropped, then
                // rounded with 6 dp corners, with source data cached on disk.
                Glide.with(it)
                    .load(promotion.image)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.vd_album_default)
                            .error(R.drawable.vd_album_default)
                            .transform(CenterCrop(), RoundedCorners(DimensionUtil.dpToPx(it.context, 6f)))
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                    )
                    .into(it)
                it.setOnClickListener(View.OnClickListener {
                    this@TaskHomePromotionBinder.onPromotionClick(promotion)
                })
            }
            // Unlike the image, this view is looked up without a null check, so the layout must
            // contain it.
            view.findViewById<View>(R.id.ad_promotion_btn_close).setOnClickListener {
                this@TaskHomePromotionBinder.onPromotionClose(promotion)
            }
        }
    }
}
