/*
 * Builds and shows a dropdown popup listing UserInfo entries below an anchor view. show inflates
 * the layout, tints its background, puts the entry count in the header and binds the list through
 * PopupAdapter to a vertical RecyclerView. Users without an ID get a tinted portrait and a visitor
 * icon instead of a loaded avatar. Anonymous or unnamed users get names from string resources.
 */
package com.evernote.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessUserType
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.obnevio.evertask.R

object PortraitPopupWindowUtil {

    class PopupAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var users: List<UserInfo> = ArrayList()

        override fun getItemCount(): Int {
            return users.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates ViewNormalHolder.
            val viewHolder = holder as ViewNormalHolder
            val user = users[position]

            // Both branches set the color filter and the icon visibility because holders are
            // recycled; otherwise the previous user's state would stay on the view.
            if (user.userID == null) {
                viewHolder.portraitView.setColorFilter(Color.parseColor(user.color))
                viewHolder.visitorIconView.visibility = View.VISIBLE
            } else {
                viewHolder.portraitView.setColorFilter(null)
                viewHolder.visitorIconView.visibility = View.GONE
                Glide.with(context)
                        .load(user.avatarUrl)
                        .placeholder(R.drawable.ic_profile_default)
                        .into(viewHolder.portraitView)
            }

            // user.color must be parseable by Color.parseColor, e.g. "#3F51B5", or binding throws
            // IllegalArgumentException.
            viewHolder.portraitView.setBorderColor(Color.parseColor(user.color))
            // userType holds an ordinal of AwarenessUserType; for other users, an empty or null
            // name falls back to a string resource.
            if (user.userType == AwarenessUserType.ANONYMITY.ordinal) {
                viewHolder.nickNameView.text = context.getString(R.string.note_history_popup_item_visitor_name)
            } else {
                if (TextUtils.isEmpty(user.name)) {
                    viewHolder.nickNameView.text = context.getString(R.string.note_history_popup_item_yx_name)
                } else {
                    viewHolder.nickNameView.text = user.name
                }

            }
            // Intercept item clicks so that they do nothing
            viewHolder.itemView.setOnClickListener(NoOpClickListener)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.item_popup_layout_portrait_detail, parent, false)
            return ViewNormalHolder(view)
        }

        class ViewNormalHolder(view: View) : RecyclerView.ViewHolder(view) {
            val portraitView: CircleImageView
            val nickNameView: TextView
            val visitorIconView: ImageView

            init {
                portraitView = view.findViewById(R.id.portraitImg)
                nickNameView = view.findViewById(R.id.nickName)
                visitorIconView = view.findViewById(R.id.portraitVisitor)
            }
        }
    }

    fun show(context: Context, anchorView: View, list: List<UserInfo>): PopupWindow {
        // Inflated with no parent, so the popup's size comes from the PopupWindow dimensions below
        // rather than the layout root.
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_portrait_detail, null, false)
        contentView.findViewById<LinearLayout>(R.id.portraitContainer).apply {
            val bgDraw = context.getDrawable(R.drawable.ic_popup_portrait_bg)!!
            DrawableCompat.setTintList(bgDraw,
                    ColorStateList.valueOf(context.resources.getColor(R.color.version_list_empty_bg_color)))
            background = bgDraw
        }
        contentView.findViewById<TextView>(R.id.portraitPopupText).apply {
            text = context.getString(R.string.note_history_popup_tip, list.size.toString())
        }
        contentView.findViewById<RecyclerView>(R.id.portraitPopupRV).apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
            adapter = PopupAdapter(context).apply {
                this.users = list
            }
        }
        // The window is 220×252 dp and focusable. The transparent background drawable, together
        // with isOutsideTouchable, lets a touch outside dismiss it.
        return PopupWindow(contentView,
                ViewUtil.dpToPixels(context, 220f),
                ViewUtil.dpToPixels(context, 252f),
                true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isTouchable = true
        }.also {
            // The x offset is the anchor width minus 199dp, so the 220dp popup's right edge ends
            // 21dp past the anchor's right edge. For example, a 300px anchor at density 2 gives a
            // start of −98px and an end of 342px.
            it.showAsDropDown(anchorView,
                    anchorView.width - ViewUtil.dpToPixels(context, 199f),
                    ViewUtil.dpToPixels(context, 0f)
            )
        }

    }
}
