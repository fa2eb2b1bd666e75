/*
 * Shows a paged list of EverHub follow users with one status footer row after them. Callers pass
 * each page to setItems, which either replaces or extends the backing list and then redraws
 * everything. The adapter reports one row per user plus a single footer whenever the list is
 * non-empty. getItemViewType tags user rows as 1 and the footer as 2, and onCreateViewHolder and
 * onBindViewHolder switch on that tag.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.HomePageActivity
import com.sina.weibo.sdk.utils.UIUtils
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import com.obnevio.evertask.R

import android.text.TextUtils

class EverHubFollowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each call to bind looks up its views again and fills every field from the given user, so a
     * recycled row keeps nothing from its previous user.
     */
    class EverHubFollowHolder(private val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        fun bind(user: EverHubFollowUser) {

            val nickName = rootView.findViewById<TextView>(R.id.tv_name)
            nickName.text = user.blogUser?.nickname

            // The nullable lookup lets a layout without tv_desc skip this block. The description
            // is hidden when the introduction is null or empty.
            val desc = rootView.findViewById<TextView?>(R.id.tv_desc)
            desc?.apply {
                text = user.blogUser?.introduction
                visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            val avatar = rootView.findViewById<ImageView>(R.id.iv_avatar)
            // The corner radius is 22 dp converted to pixels for this device. The placeholder
            // shows until the image loads.
            Glide.with(avatar.context)
                .load(user.blogUser?.avatarUrl)
                .apply(
                    RequestOptions().placeholder(R.drawable.ic_list_avatar)
                        .transform(
                            RoundedCorners(
                                UIUtils.dip2px(
                                    22,
                                    avatar.context
                                )
                            )
                        )
                )
                .into(avatar)
            avatar.setOnClickListener {
                val encryptedUserId = user.blogUser?.encryptedUserId
                // Only a non-empty encrypted id opens that user's home page, so a tap on a row
                // without one does nothing.
                if (!TextUtils.isEmpty(encryptedUserId)){
                    HomePageActivity.launch(avatar.context,0,encryptedUserId)
                }
            }

            rootView.findViewById<EverHubFollowButton>(R.id.btn_follow).apply {
                setStateByFollowState(
                    user.isFollowing,
                    user.isFollowed,
                    user.blogUser?.encryptedUserId,
                    user.blogUser?.userId?.toString()
                )
                // The follow button is hidden on the row that represents the viewer.
                visibility = if (user.isViewer) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Passed to the footer on each bind; it starts true until the first setItems call.
     */
    private var hasMore = true
    private var items: ArrayList<EverHubFollowUser> = arrayListOf()

    /** Lists [users] (after the rows already listed when [append]); [hasMore] picks the footer's text. */
    fun setItems(users: List<EverHubFollowUser>, hasMore: Boolean, append: Boolean) {
        // Without append, the old rows are dropped before the new page is added.
        if (!append) {
            items.clear()
        }
        items.addAll(users)
        this.hasMore = hasMore
        // A full redraw also rebinds the footer, which picks up the new hasMore value.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list shows no footer at all. For example, 3 users give 4 rows: positions 0–2
        // are users and position 3 is the footer.
        if (items.size == 0) return 0
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (items.size > 0 && position < items.size) return 1
        return 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EverHubFollowHolder -> {
                holder.bind(items[position])
            }
            is NoteFeedsBtmDescHolder -> {
                holder.setLoading(hasMore)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            EverHubFollowHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_ever_hub_follow, parent, false)
            )

        } else {
            NoteFeedsBtmDescHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false),
                R.string.ever_hub_loading,
                R.string.ever_hub_follow_no_more
            )
        }
    }
}
