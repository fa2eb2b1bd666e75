/*
 * Shows at most four user avatars, with the fourth slot turned into a count cell. Positions 0 to 2
 * are portrait cells; position 3, when present, uses the count view type and holder. A portrait
 * cell tints a user without ID with their colour and shows a visitor overlay, or loads avatarUrl
 * through Glide. A user with an ID but no avatar URL gets the default image, and their profile is
 * requested once per ID, handing this adapter to PortraitProfileCallback. Both cell types report
 * clicks as adapter positions to listener.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import httpclient.HttpClient
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.UserInfo
import com.evernote.util.AppComponents
import com.evernote.widget.CircleImageView
import com.obnevio.evertask.R
import activation.ActivationResult

class ItemHistoryPortraitAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var users: List<UserInfo> = ArrayList()
    var listener: OnItemClickListener? = null
    /**
     * IDs whose profile has been requested; add returns false for a repeat, so rebinding does not
     * send another request. Entries are never removed while the adapter lives.
     */
    private val requestedUserIds = HashSet<String?>()

    /**
     * E.g. 2 users give 2 portrait cells; 6 users give 4 cells, the last being the count cell.
     */
    override fun getItemCount() = if (users.size < 4) users.size else 4

    /**
     * Only position 3 gets the ordinal-2 type; every other position gets the ordinal-1 type.
     */
    override fun getItemViewType(position: Int) =
        if (position + 1 == 4) ActivationResult.ordinalOf(2) else ActivationResult.ordinalOf(1)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ActivationResult.ordinalOf(1) -> {
                holder as ViewNormalHolder
                // Only positions below 3 and below users.size reach here, so the index is within
                // users.
                users[position].let { user ->
                    if (user.userID == null) {
                        holder.portrait.setColorFilter(Color.parseColor(user.color))
                        holder.portraitVisitor.visibility = View.VISIBLE
                    } else {
                        // Holders are recycled, so the tint and overlay left by a previous visitor
                        // must be cleared.
                        holder.portrait.colorFilter = null
                        holder.portraitVisitor.visibility = View.GONE
                        // With no avatar URL the profile is fetched over HTTP once per ID other
                        // than "0"; meanwhile the default portrait is shown.
                        if (user.avatarUrl == null && "0" != user.userID) {
                            Glide.with(context).load(R.drawable.ic_profile_default).into(holder.portrait)
                            if (requestedUserIds.add(user.userID)) {
                                val userId = user.userID
                                val appAccount = AppComponents.accountManager().account
                                val token = appAccount.info().authToken
                                HttpClient.getInstance().newRequest().run {
                                    header("auth", token)
                                    param("userId", userId)
                                    // The request sends the account token in the auth header and
                                    // targets the account's service URL plus a fixed profile path.
                                    url(appAccount.info().serviceUrl + "/third/profile/public/restful/public-user-profile")
                                    execute(PortraitProfileCallback(this@ItemHistoryPortraitAdapter))
                                }
                            }
                        } else {
                            Glide.with(context)
                                .load(user.avatarUrl)
                                .placeholder(R.drawable.ic_profile_default)
                                .into(holder.portrait)
                        }
                    }
                    // The border always uses the user's colour, for visitors and members alike.
                    holder.portrait.setBorderColor(Color.parseColor(user.color))
                }
                holder.itemView.setOnClickListener {
                    // The click reports the position captured when this cell was bound.
                    listener?.onItemClick(position)
                }
            }
            ActivationResult.ordinalOf(2) -> {
                holder as ViewMoreHolder
                // Shows users.size, e.g. 6 users read 6.
                holder.moreCount.text = users.size.toString()
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == ActivationResult.ordinalOf(2)) {
            ViewMoreHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_version_history_child_more, parent, false
                )
            )
        } else {
            ViewNormalHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_version_history_portrait_child, parent, false
                )
            )
        }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ViewNormalHolder(view: View) : RecyclerView.ViewHolder(view) {
        val portrait: CircleImageView = view.findViewById(R.id.portrait)
        val portraitVisitor: ImageView = view.findViewById(R.id.portraitVisitor)
    }

    class ViewMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val portrait: ImageView = view.findViewById(R.id.portrait)
        val moreCount: TextView = view.findViewById(R.id.moreCount)
    }

}
