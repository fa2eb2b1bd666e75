/*
 * Shows TimeBanner images in a RecyclerView that scrolls without end when there are two or more
 * banners. The item count becomes Int.MAX_VALUE, and each position maps back to a banner by
 * modulo. Binding picks the dark or light image to match the theme and loads it through Glide. It
 * then attaches a click listener that carries the banner's purchase URL.
 */
package com.obnevio.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import com.obnevio.mine.view.FixedYCropXImageView
import com.obnevio.utils.ThemeUtils
import com.obnevio.vip.bean.TimeBanner
import com.bumptech.glide.Glide

class BannerListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val banners = ArrayList<TimeBanner>()
    val bannerCount: Int
        get() = banners.size

    override fun getItemCount(): Int {
        // With 3 banners there are Int.MAX_VALUE positions; with 0 or 1 the real count is used, so
        // a single banner is not repeated.
        return if (bannerCount > 1) Int.MAX_VALUE else bannerCount
    }

    fun setBanners(banners: List<TimeBanner>) {
        this.banners.clear()
        this.banners.addAll(banners)
        notifyDataSetChanged()
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: FixedYCropXImageView =
            itemView.findViewById<View?>(R.id.time_payment_banner_image) as FixedYCropXImageView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BannerViewHolder
        // Positions wrap around the list; for example, position 7 with 3 banners shows banners[1].
        val i: Int = position % banners.size
        if (banners.size == 0 || banners.size <= i) {
            return
        }
        val banner = banners[i]
        // Loads the dark image in dark theme and the light one otherwise. If the matching URL is
        // null or empty, the view's pending load is cancelled and its image cleared.
        if (ThemeUtils.isDarkTheme) {
            if (banner.x2 != null && banner.x2?.dark != null && banner.x2?.dark?.isNotEmpty() == true) {
                Glide.with(viewHolder.imageView).load(banner.x2?.dark).into(viewHolder.imageView)
            } else {
                clearImage(viewHolder.imageView)
            }
        } else {
            if (banner.x2 != null && banner.x2?.light != null && banner.x2?.light?.isNotEmpty() == true) {
                Glide.with(viewHolder.imageView).load(banner.x2?.light).into(viewHolder.imageView)
            } else {
                clearImage(viewHolder.imageView)
            }
        }
        // Each rebind replaces the view's previous listener, so a recycled view never keeps an
        // older banner's purchaseUrl.
        viewHolder.itemView.setOnClickListener(BannerClickListener(this, banner.purchaseUrl))
    }

    /**
     * Views are recycled, so without cancelling the request, an earlier banner's image could still
     * finish loading into this view.
     */
    private fun clearImage(imageView: FixedYCropXImageView) {
        Glide.with(imageView).clear(imageView)
        imageView.setImageDrawable(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return BannerViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_item_payment_banner, parent, false)
        )
    }
}
