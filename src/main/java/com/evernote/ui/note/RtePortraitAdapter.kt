/*
 * Binds a list of UserInfo entries to round avatar items in a RecyclerView. Users without a userID
 * are drawn as visitors, tinted in their color with an overlay icon, while known users get their
 * avatar loaded by Glide. Every item is bordered in the user's color and faded according to online
 * status. The owner swaps the list wholesale, and assigning it does not by itself notify the view.
 */
package com.evernote.ui.note

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.widget.CircleImageView
import com.obnevio.evertask.R
import logging.Logger2

class RtePortraitAdapter(
  private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  class ViewNormalHolder(view: View) :
      RecyclerView.ViewHolder(view) {
    val portraitImage: CircleImageView =
      view.findViewById(R.id.portrait)
    val visitorImage: ImageView =
      view.findViewById(R.id.portraitVisitor)
  }

  interface ItemClickListener {
    fun onItemClick(position: Int)
  }

  var itemClickListener: ItemClickListener? = null

  var portraits: MutableList<UserInfo> = mutableListOf()

  /**
   * When true, only users whose status equals the ON_LINE ordinal are drawn fully opaque; when
   * false, every avatar is faded to 0.2.
   */
  var onlineOnly = true

  override fun getItemCount(): Int {
    return portraits.size
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    return ViewNormalHolder(
      LayoutInflater.from(context)
          .inflate(
            R.layout.item_rte_portrait,
            parent,
            false
          )
    )
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {
    val viewHolder = holder as ViewNormalHolder
    val userInfo = portraits[position]
    if (userInfo.userID == null) {
      if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "###### bindNormalHolder userID = NUll")
      }
      // Color.parseColor throws on a string it cannot parse, so userInfo.color must hold a valid
      // color for every user, known or visitor.
      viewHolder.portraitImage.setColorFilter(
        Color.parseColor(
          userInfo.color
        )
      )
      viewHolder.visitorImage.visibility = View.VISIBLE
    } else {
      if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "###### bindNormalHolder userID = ${userInfo.avatarUrl}")
      }
      // Holders are recycled, so the visitor tint and overlay are reset here; otherwise a reused
      // holder would keep them.
      viewHolder.portraitImage.colorFilter = null
      viewHolder.visitorImage.visibility = View.GONE
      // The avatar is decoded at 24 dp square, and the visitor drawable is shown until it loads.
      Glide.with(context)
          .load(userInfo.avatarUrl)
          .override(
            ViewUtil.dpToPixels(context, 24f),
            ViewUtil.dpToPixels(context, 24f)
          )
          .placeholder(R.drawable.ic_visit_avator)
          .into(viewHolder.portraitImage)
    }

    viewHolder.portraitImage.setBorderColor(
      Color.parseColor(
        userInfo.color
      )
    )

    if (onlineOnly) {
      viewHolder.portraitImage.alpha =
        when (userInfo.status) {
          AwarenessStatus.ON_LINE.ordinal -> 1.0f
          else -> 0.2f
        }
    } else {
      viewHolder.portraitImage.alpha = 0.2f
    }

    // A new listener is attached on each bind and is given the holder, not the position.
    viewHolder.itemView.setOnClickListener(PortraitItemClickListener(this, viewHolder))
  }
}
